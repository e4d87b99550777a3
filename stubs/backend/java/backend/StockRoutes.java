package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in back end for stock lists: the items of each list ("stockListItems", by list id), a
 * counted item saved onto its list, and the items of a job submitted, kept under "inventoryJobs"
 * (the list is then marked submitted).
 */
final class StockRoutes {

    private StockRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();
        b.on("GET", "/api/v1/ecommerce/customer/inventory-list/{list_id}/item", call -> {
            JsonObject out = new JsonObject();
            out.add("items", items(d, call.path.get("list_id")));
            return Routes.wrap(out);
        });
        // A counted item: the quantity to order, notes, branch and bin are kept on the list's item.
        b.on("PUT", "/api/v1/ecommerce/customer/inventory-list/{list_id}/item/{list_item_id}", call -> {
            JsonObject item = find(items(d, call.path.get("list_id")), "id", call.path.get("list_item_id"));
            if (item == null) {
                return StandInBackend.status(404, Map.of("message", "No such item on this list."));
            }
            for (String key : new String[]{"quantity", "notes", "bin_location", "branch_id", "available_quantity"}) {
                JsonElement value = call.body.getAsJsonObject().get(key);
                if (value != null && !value.isJsonNull()) {
                    item.add(key, value);
                }
            }
            return Routes.wrap(item);
        });
        // Items of a job: job 0 starts a new job; each line is matched to its list item by product.
        b.on("POST", "/api/v1/ecom/customer/inventory-job/{job_id}/items", call -> {
            JsonObject body = call.body.getAsJsonObject();
            String listId = Routes.str(body, "stock_list_id").isEmpty() ? Routes.str(body, "stock_id") : Routes.str(body, "stock_list_id");
            JsonArray listItems = items(d, listId);
            if (!d.has("inventoryJobs")) {
                d.add("inventoryJobs", new JsonArray());
            }
            JsonArray jobs = d.getAsJsonArray("inventoryJobs");
            JsonObject job = find(jobs, "id", call.path.get("job_id"));
            if (job == null) {
                job = new JsonObject();
                job.addProperty("id", jobs.size() + 1);
                job.addProperty("list_id", Integer.parseInt(listId));
                job.add("items", new JsonArray());
                jobs.add(job);
            }
            JsonArray answer = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("line_items")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject listItem = find(listItems, "product_id", Routes.str(line, "product_id"));
                if (listItem == null) {
                    continue;
                }
                JsonObject jobItem = find(job.getAsJsonArray("items"), "list_item_id", Routes.str(listItem, "id"));
                if (jobItem == null) {
                    jobItem = listItem.deepCopy();
                    jobItem.addProperty("list_item_id", listItem.get("id").getAsInt());
                    jobItem.addProperty("job_item_id", job.getAsJsonArray("items").size() + 1);
                    job.getAsJsonArray("items").add(jobItem);
                }
                jobItem.addProperty("job_id", job.get("id").getAsInt());
                jobItem.add("quantity", line.get("quantity"));
                jobItem.add("pending_quantity", line.get("pending_quantity"));
                listItem.add("quantity", line.get("quantity"));
                answer.add(jobItem);
            }
            // The whole list sent (it names its stock list; a row saved names only stock_id) submits the job.
            if (body.has("stock_list_id")) {
                job.addProperty("status", "submitted");
                JsonObject list = find(d.getAsJsonArray("stockLists"), "id", listId);
                list.addProperty("status_text", "Submitted");
                list.addProperty("status_value", "submitted");
            }
            JsonObject data = new JsonObject();
            data.add("items", answer);
            return Routes.wrap(data);
        });
    }

    /** The items of a list (an empty list for an unknown one). */
    static JsonArray items(JsonObject d, String listId) {
        JsonObject all = d.getAsJsonObject("stockListItems");
        return all.has(listId) ? all.getAsJsonArray(listId) : new JsonArray();
    }

    static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement e : rows) {
            if (Routes.str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
