/*
 * Registers one POST handler that keeps the systems whose outdoor unit matches the query's
 * outdoor_mpn (ignoring case), type and furnace flag, then looks up each unit in "products" to sum
 * prices and take the smallest stock. The total is rounded to cents, and with stock_only set,
 * systems with nothing available are dropped.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * AHRI matched systems: the certified match-ups of the data's "ahriSystems" (an outdoor unit with
 * its indoor coil and furnace), each with its units from the catalogue, their summed price and
 * how many whole systems the stock makes up.
 */
final class AhriRoutes {

    private AhriRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();

        // The outdoor unit's systems, narrowed by system type, with or without a furnace, and to
        // those in stock (at the branch asked, else at any branch).
        b.on("POST", "/api/enterprise-ahri/search", call -> {
            JsonObject q = call.body == null ? new JsonObject() : call.body.getAsJsonObject();
            String branch = Routes.str(q, "branch_id");
            JsonArray results = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("ahriSystems")) {
                JsonObject system = e.getAsJsonObject();
                if (!Routes.str(system, "outdoor").equalsIgnoreCase(Routes.str(q, "outdoor_mpn"))
                        || !Routes.str(q, "system_type").isEmpty() && !Routes.str(q, "system_type").equals(Routes.str(system, "system_type"))
                        || q.has("has_furnace") && q.get("has_furnace").getAsInt() == 1 != system.has("furnace")) {
                    continue;
                }
                JsonObject result = system.deepCopy();
                double price = 0;
                int available = Integer.MAX_VALUE;
                String[][] columns = {{"outdoor", "first_column"}, {"indoor", "second_column"}, {"furnace", "third_column"}};
                for (String[] column : columns) {
                    JsonArray units = new JsonArray();
                    JsonObject product = Routes.str(system, column[0]).isEmpty() ? null : product(d, Routes.str(system, column[0]));
                    if (product != null) {
                        JsonObject unit = new JsonObject();
                        unit.addProperty("model_number", Routes.str(product, "mpn"));
                        unit.addProperty("brand", Routes.str(product, "brand"));
                        units.add(unit);
                        price += product.get("price").getAsDouble();
                        int stock = 0;
                        for (String at : product.getAsJsonObject("stock").keySet()) {
                            stock += branch.isEmpty() || branch.equals(at) ? product.getAsJsonObject("stock").get(at).getAsInt() : 0;
                        }
                        available = Math.min(available, stock);
                    }
                    result.add(column[1], units);
                }
                result.addProperty("total_price", Math.round(price * 100) / 100.0);
                result.addProperty("available", available);
                if (!q.has("stock_only") || !q.get("stock_only").getAsString().matches("true|1") || available > 0) {
                    results.add(result);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("status", 1);
            out.add("results", results);
            return out;
        });
    }

    private static JsonObject product(JsonObject d, String mpn) {
        for (JsonElement e : d.getAsJsonArray("products")) {
            if (Routes.str(e.getAsJsonObject(), "mpn").equalsIgnoreCase(mpn)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
