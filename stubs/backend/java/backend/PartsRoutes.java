/*
 * Registers handlers that read "partsLists" and "productDocuments" from the shared data. The
 * searches lower-case the query and match it as a substring, so a missing query lists everything,
 * and a parts list is found by its key ignoring case. Any document URL listed for a model returns
 * the bytes of manual.pdf, found beside the data file named by the backend.data property.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Parts lists (bills of material) of equipment models, from the data's "partsLists", the document search and the documents' PDFs. */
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

        // Models with documents whose key or documents' titles hold the query: one entry a model,
        // described by its documents' titles.
        b.on("GET", "/api/product/documents/search", call -> {
            String q = call.q("q") == null ? "" : call.q("q").toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (Map.Entry<String, JsonElement> model : d.getAsJsonObject("productDocuments").entrySet()) {
                List<String> titles = new ArrayList<>();
                model.getValue().getAsJsonArray().forEach(e -> titles.add(Routes.str(e.getAsJsonObject(), "title")));
                String description = String.join(", ", titles);
                if ((model.getKey() + " " + description).toLowerCase(Locale.ROOT).contains(q)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("criteria_key", model.getKey());
                    item.addProperty("description", description);
                    found.add(item);
                }
            }
            JsonObject out = new JsonObject();
            out.add("documents", found);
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
