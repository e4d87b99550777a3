package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Product details, answered from the data's product catalogue ("products", as search uses it). */
final class ProductDetailRoutes {

    private ProductDetailRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();

        // The products associated with the named products (the details page names its product by
        // name; the AHRI page by model numbers): each one's "associated" product numbers.
        b.on("GET", "/api/product/associated", call -> {
            JsonArray products = new JsonArray();
            for (String key : new String[] {"product_num", "outdoor_product_num", "indoor_product_num", "furnace_product_num"}) {
                String named = call.q(key);
                for (JsonElement e : d.getAsJsonArray("products")) {
                    JsonObject p = e.getAsJsonObject();
                    if (named != null && p.has("associated") && (named.equals(Routes.str(p, "product_number"))
                            || named.equals(Routes.str(p, "mpn")) || named.equals(Routes.str(p, "name")))) {
                        for (JsonElement other : d.getAsJsonArray("products")) {
                            if (p.getAsJsonArray("associated").contains(other.getAsJsonObject().get("product_number"))) {
                                JsonObject item = entry(other.getAsJsonObject());
                                item.add("product_name", other.getAsJsonObject().get("product_name"));
                                item.add("item_number", other.getAsJsonObject().get("item_number"));
                                products.add(item);
                            }
                        }
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.add("products", products);
            return out;
        });

        // One product by its product number or id; its price and stock are asked apart.
        b.on("GET", "/api/product/{product_id}", call -> {
            String id = call.path.get("product_id");
            for (JsonElement e : d.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                if (id.equals(Routes.str(p, "product_number")) || id.equals(Routes.str(p, "product_id"))) {
                    JsonObject detail = p.deepCopy();
                    detail.remove("price");
                    detail.remove("hide_price");
                    detail.remove("stock");
                    return Routes.wrap(detail);
                }
            }
            return StandInBackend.status(404, Map.of("error", "no product " + id));
        });

        // The supersession history of a product (by number or model): the products it supersedes
        // (its "supersedes" numbers) and those that supersede it.
        b.on("GET", "/api/product/{product_num}/supersedes_history", call -> {
            String num = call.path.get("product_num");
            JsonObject product = null;
            for (JsonElement e : d.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                if (num.equals(Routes.str(p, "product_number")) || num.equals(Routes.str(p, "mpn"))) {
                    product = p;
                }
            }
            if (product == null) {
                return StandInBackend.status(404, Map.of("error", "no product " + num));
            }
            JsonArray precededBy = new JsonArray();
            JsonArray supersededBy = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                if (product.has("supersedes") && product.getAsJsonArray("supersedes").contains(p.get("product_number"))) {
                    precededBy.add(entry(p));
                }
                if (p.has("supersedes") && p.getAsJsonArray("supersedes").contains(product.get("product_number"))) {
                    supersededBy.add(entry(p));
                }
            }
            JsonObject data = new JsonObject();
            data.add("product", entry(product));
            data.add("superseded_by", supersededBy);
            data.add("preceded_by", precededBy);
            return Routes.wrap(data);
        });
    }

    private static JsonObject entry(JsonObject p) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"product_id", "product_number", "heiler_number", "title", "subtitle", "description"}) {
            out.add(key, p.get(key));
        }
        out.add("part_number", p.get("mpn"));
        return out;
    }
}
