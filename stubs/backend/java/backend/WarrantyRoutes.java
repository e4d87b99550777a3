package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Warranty lookup: the unit records of the data's "warranties", and the documents of a model. */
final class WarrantyRoutes {

    private WarrantyRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();

        // A unit by manufacturer and serial number (and model, when one serial names several
        // units); a last name is checked against the unit's owner.
        b.on("GET", "/api/warranty", call -> {
            String model = call.q("model_num");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : d.getAsJsonArray("warranties")) {
                JsonObject unit = e.getAsJsonObject();
                if (Routes.str(unit, "manufacturer_id").equalsIgnoreCase(String.valueOf(call.q("manufacturer_id")))
                        && Routes.str(unit, "serial_num").equalsIgnoreCase(String.valueOf(call.q("serial_num")).trim())
                        && (model == null || model.equalsIgnoreCase(Routes.str(unit, "model")))) {
                    found.add(unit);
                }
            }
            if (found.isEmpty()) {
                return StandInBackend.status(404, Map.of("errors", List.of(Map.of("title", "No unit with this serial number"))));
            }
            if (found.size() > 1) {
                List<String> models = new ArrayList<>();
                found.forEach(unit -> models.add(Routes.str(unit, "model")));
                return StandInBackend.status(422, Map.of("errors", List.of(Map.of("code", "multiple_models",
                        "title", "Several units have this serial number", "message", "Pick the model of the unit",
                        "detail", Map.of("items", models)))));
            }
            JsonObject unit = found.get(0).deepCopy();
            JsonObject owner = unit.getAsJsonObject("owner");
            String lastName = call.q("last_name");
            owner.addProperty("current_user", lastName != null && lastName.equalsIgnoreCase(Routes.str(owner, "last_name")));
            return Routes.wrap(unit);
        });

        // The documents of a product (a unit's model).
        b.on("GET", "/api/product/{product_num}/documents_with_metadata", call -> {
            JsonElement documents = d.getAsJsonObject("productDocuments").get(call.path.get("product_num"));
            if (documents == null) {
                return StandInBackend.status(404, Map.of("error", "no documents for " + call.path.get("product_num")));
            }
            // Each document's address is absolute, on this server (where /docs serves its PDF).
            JsonArray resolved = new JsonArray();
            for (JsonElement document : documents.getAsJsonArray()) {
                JsonObject copy = document.getAsJsonObject().deepCopy();
                copy.addProperty("url", b.url() + Routes.str(copy, "url").substring(1));
                resolved.add(copy);
            }
            JsonObject out = new JsonObject();
            out.add("documents", resolved);
            return out;
        });
    }
}
