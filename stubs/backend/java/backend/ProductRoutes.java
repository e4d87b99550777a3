package backend;

import static backend.Routes.str;
import static backend.Routes.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Product search, typeahead, facets, branch inventory, pricing and the cart, answered from the
 * data's product catalogue ("products": each with its stock at each branch and its price, which
 * hide_price keeps from being shown) and the carts the back end keeps by customer account. Repeated query parameters arrive comma-joined.
 */
final class ProductRoutes {

    private static final String[] FACETS = {"brand", "category"};

    private ProductRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();

        b.on("GET", "/api/product/search", call -> {
            List<JsonObject> found = search(d, call);
            JsonObject out = new JsonObject();
            out.addProperty("total", found.size());
            out.add("products", rows(found, call.q("branch_id"), call.q("limit")));
            return out;
        });
        b.on("GET", "/api/product/typeahead", call -> {
            List<JsonObject> found = search(d, call);
            JsonObject out = new JsonObject();
            out.addProperty("total", found.size());
            out.add("products", rows(found, call.q("branch_id"), call.q("limit")));
            return out;
        });
        // The search with its facets: the values of each facet among the products found before
        // the facet filters (efq "name:value") narrow them.
        b.on("GET", "/api/product/search/facets", call -> {
            List<JsonObject> found = search(d, call);
            Map<String, List<String>> chosen = new LinkedHashMap<>();
            for (String f : list(call.q("efq"))) {
                int colon = f.indexOf(':');
                chosen.computeIfAbsent(f.substring(0, colon), k -> new ArrayList<>()).add(f.substring(colon + 1));
            }
            JsonArray facets = new JsonArray();
            for (String name : FACETS) {
                Map<String, Integer> counts = new LinkedHashMap<>();
                found.forEach(p -> counts.merge(str(p, name), 1, Integer::sum));
                JsonArray values = new JsonArray();
                counts.forEach((value, count) -> {
                    JsonObject option = new JsonObject();
                    option.addProperty("value", value);
                    option.addProperty("label", value);
                    option.addProperty("count", count);
                    option.addProperty("selected", chosen.getOrDefault(name, List.of()).contains(value));
                    values.add(option);
                });
                JsonObject facet = new JsonObject();
                facet.addProperty("name", name);
                facet.addProperty("label", name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1));
                facet.add("values", values);
                facets.add(facet);
            }
            found.removeIf(p -> chosen.entrySet().stream().anyMatch(c -> !c.getValue().contains(str(p, c.getKey()))));
            JsonObject searchInfo = new JsonObject();
            searchInfo.addProperty("query", call.q("q"));
            JsonObject model = new JsonObject();
            model.add("products", rows(found, call.q("branch_id"), call.q("limit")));
            model.add("facets", facets);
            model.add("search_info", searchInfo);
            JsonObject out = wrap(model);
            out.addProperty("total_count", found.size());
            return out;
        });

        // Stock of the asked products (item_id and bundle_id) at the asked branches, listed; with a
        // radius (miles from latitude/longitude) the branches listed are those within it, less
        // those holding none when hide_zeros.
        b.on("GET", "/apps/contractor_assist/v1/inventory/nearby", call -> {
            List<String> branchIds = list(call.q("branch_id"));
            JsonArray out = new JsonArray();
            for (JsonObject p : asked(d, call)) {
                JsonObject stock = p.getAsJsonObject("stock");
                int here = 0;
                JsonObject current = null;
                JsonArray branches = new JsonArray();
                for (JsonObject br : Routes.branches(d)) {
                    String id = str(br, "branch_id");
                    int qty = stock.has(id) ? stock.get(id).getAsInt() : 0;
                    JsonObject address = br.getAsJsonObject("address");
                    JsonObject row = new JsonObject();
                    row.addProperty("branch_id", id);
                    row.addProperty("name", str(br, "branch_name"));
                    row.addProperty("address", str(address, "address_1") + ", " + str(address, "city") + ", "
                            + str(address, "state_code") + " " + str(address, "postal_code"));
                    row.addProperty("quantity", qty);
                    row.addProperty("availability", qty > 0 ? qty + " available" : "Out of stock");
                    if (branchIds.contains(id)) {
                        here += qty;
                        current = row;
                    }
                    if (call.q("radius") == null ? branchIds.contains(id) : !(qty == 0 && "true".equals(call.q("hide_zeros")))
                            && miles(br, call) <= Double.parseDouble(call.q("radius"))) {
                        branches.add(row);
                    }
                }
                JsonObject availability = new JsonObject();
                availability.addProperty("quantity", here);
                JsonObject row = keyed(p);
                row.add("current_branch", current);
                row.addProperty("summary", branches.size() + " branches");
                row.add("availability", availability);
                row.addProperty("in_my_branch", here > 0);
                row.addProperty("stock_on_hand", here);
                row.addProperty("stock_left", here);
                row.add("branches", branches);
                // The stock at the (first) asked branch, as a scanned item's save sends it on.
                JsonObject atBranch = new JsonObject();
                atBranch.addProperty("branch_id", branchIds.isEmpty() ? "" : branchIds.get(0));
                atBranch.addProperty("available_quantity", here);
                row.add("branch_inventory", atBranch);
                out.add(row);
            }
            return wrap(out);
        });
        b.on("GET", "/api/v1/ecommerce/price", call -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : asked(d, call)) {
                JsonObject row = keyed(p);
                row.add("price", p.get("price"));
                row.addProperty("hide_price", p.has("hide_price") && p.get("hide_price").getAsBoolean());
                out.add(row);
            }
            return wrap(out);
        });

        // The cart of a customer account: lines added, and the number of items in it.
        b.on("POST", "/api/v1/ecommerce/cart/item", call -> {
            JsonObject body = call.body.getAsJsonObject();
            JsonArray cart = cart(d, str(body, "customer_account_num"));
            for (JsonElement line : body.getAsJsonArray("cart_items")) {
                if (product(d, str(line.getAsJsonObject(), "product_id")) == null) {
                    return StandInBackend.status(404, Map.of("error", "no product " + line));
                }
                cart.add(line);
            }
            return wrap(quantity(cart));
        });
        b.on("GET", "/api/v1/ecommerce/cart/item/qty", call -> wrap(quantity(cart(d, call.q("customer_account_num")))));
    }

    /** The products whose text holds every word of q, in stock at branch_id when stock_only. */
    private static List<JsonObject> search(JsonObject d, StandInBackend.Call call) {
        String q = call.q("q") == null ? "" : call.q("q").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            String text = String.join(" ", str(p, "title"), str(p, "description"), str(p, "brand"), str(p, "category"),
                    str(p, "mpn"), str(p, "product_number"), str(p, "barcode")).toLowerCase(Locale.ROOT);
            boolean all = !q.trim().isEmpty();
            for (String word : q.trim().split("\\s+")) {
                all &= text.contains(word);
            }
            if (all && (!"true".equals(call.q("stock_only")) || stockAt(p, call.q("branch_id")) > 0)) {
                found.add(p);
            }
        }
        return found;
    }

    /** Search rows: the product without its price and stock, with its stock level at the branch. */
    private static JsonArray rows(List<JsonObject> products, String branchId, String limit) {
        JsonArray out = new JsonArray();
        for (JsonObject p : products) {
            if (limit != null && out.size() >= Integer.parseInt(limit)) {
                break;
            }
            JsonObject row = p.deepCopy();
            row.remove("price");
            row.remove("hide_price");
            row.remove("stock");
            row.addProperty("stock_level", String.valueOf(stockAt(p, branchId)));
            row.addProperty("stock_status", false);
            out.add(row);
        }
        return out;
    }

    private static int stockAt(JsonObject p, String branchId) {
        JsonObject stock = p.getAsJsonObject("stock");
        return branchId != null && stock.has(branchId) ? stock.get(branchId).getAsInt() : 0;
    }

    private static double miles(JsonObject br, StandInBackend.Call call) {
        double dLat = Math.toRadians(br.get("latitude").getAsDouble() - Double.parseDouble(call.q("latitude")));
        double dLon = Math.toRadians(br.get("longitude").getAsDouble() - Double.parseDouble(call.q("longitude")));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(Double.parseDouble(call.q("latitude"))))
                * Math.cos(Math.toRadians(br.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLon / 2), 2);
        return 3959 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The products named by item_id or bundle_id (their product numbers, ids or models). */
    private static List<JsonObject> asked(JsonObject d, StandInBackend.Call call) {
        List<String> ids = new ArrayList<>(list(call.q("item_id")));
        ids.addAll(list(call.q("bundle_id")));
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject p = product(d, id);
            if (p != null) {
                out.add(p);
            }
        }
        return out;
    }

    private static JsonObject product(JsonObject d, String id) {
        for (JsonElement e : d.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (id.equals(str(p, "product_number")) || id.equals(str(p, "product_id")) || id.equals(str(p, "mpn"))) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject keyed(JsonObject p) {
        JsonObject row = new JsonObject();
        row.add("key", p.get("key"));
        row.add("product_id", p.get("product_id"));
        row.add("product_number", p.get("product_number"));
        return row;
    }

    private static JsonArray cart(JsonObject d, String account) {
        if (!d.has("carts")) {
            d.add("carts", new JsonObject());
        }
        JsonObject carts = d.getAsJsonObject("carts");
        if (!carts.has(account)) {
            carts.add(account, new JsonArray());
        }
        return carts.getAsJsonArray(account);
    }

    private static JsonObject quantity(JsonArray cart) {
        int count = 0;
        for (JsonElement line : cart) {
            count += Integer.parseInt(str(line.getAsJsonObject(), "quantity"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("cart_item_qty", count);
        return out;
    }

    private static List<String> list(String joined) {
        return joined == null || joined.isEmpty() ? List.of() : Arrays.asList(joined.split(","));
    }
}
