package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

/** Parts lists (bills of material) of equipment models, from the data's "partsLists", and the documents' PDFs. */
final class PartsRoutes {

    private PartsRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();

        // Models with a parts list whose key or description holds the query.
        b.on("GET", "/api/product/model/search", call -> {
            String q = call.q("q") == null ? "" : call.q("q").toLowerCase(Locale.ROOT);
            JsonArray items = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("partsLists")) {
                JsonObject model = e.getAsJsonObject();
                if ((Routes.str(model, "criteria_key") + " " + Routes.str(model, "model_description")).toLowerCase(Locale.ROOT).contains(q)) {
                    JsonObject item = model.deepCopy();
                    item.remove("parts");
                    items.add(item);
                }
            }
            JsonObject out = new JsonObject();
            out.add("items", items);
            return out;
        });

        // The parts of one model's list.
        b.on("GET", "/api/product/{criteria_key}/parts_list", call -> {
            for (JsonElement e : d.getAsJsonArray("partsLists")) {
                JsonObject model = e.getAsJsonObject();
                if (Routes.str(model, "criteria_key").equalsIgnoreCase(call.path.get("criteria_key"))) {
                    JsonObject out = new JsonObject();
                    out.add("parts", model.get("parts"));
                    return out;
                }
            }
            return StandInBackend.status(404, Map.of("error", "no parts list for " + call.path.get("criteria_key")));
        });

        // A listed document's PDF: the small manual beside the data file stands for each one.
        b.on("GET", "/docs/{model}/{file}", call -> {
            String path = "/docs/" + call.path.get("model") + "/" + call.path.get("file");
            JsonElement documents = d.getAsJsonObject("productDocuments").get(call.path.get("model"));
            for (JsonElement e : documents == null ? new JsonArray() : documents.getAsJsonArray()) {
                if (Routes.str(e.getAsJsonObject(), "url").equals(path)) {
                    try {
                        return Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/backend/data.json")).resolveSibling("manual.pdf"));
                    } catch (IOException ex) {
                        throw new UncheckedIOException(ex);
                    }
                }
            }
            return StandInBackend.status(404, Map.of("error", "no document " + path));
        });
    }
}
