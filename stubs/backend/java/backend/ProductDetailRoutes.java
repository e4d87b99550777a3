package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Product details, answered from the data's product catalogue ("products", as search uses it). */
final class ProductDetailRoutes {

    private ProductDetailRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();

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
    }
}
