package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in back end for stock lists: the items of each list ("stockListItems", by list id), a
 * counted item saved onto its list, and the items of a job submitted, kept under "inventoryJobs"
 * (the list is then marked submitted); a list's outstanding jobs, combined and requested, the
 * request kept under "inventoryRequests" as the list's shopping list, at the quantities, notes and
 * PO numbers sent; a manual pick's picked
 * counts kept on the list's items, ordered as a request; reports of the lists' jobs by text and dates.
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
                job.addProperty("date", java.time.LocalDate.now().toString());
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
        // A new job of a list, as the job form sends it (no items yet): kept as an outstanding job.
        b.on("POST", "/api/v1/ecom/customer/inventory-job", call -> {
            JsonObject job = call.body.getAsJsonObject().deepCopy();
            JsonArray jobs = d.getAsJsonArray("inventoryJobs");
            job.addProperty("id", jobs.size() + 1);
            job.addProperty("job_id", jobs.size() + 1);
            job.add("list_id", job.get("stock_list_id"));
            job.add("items", new JsonArray());
            jobs.add(job);
            return Routes.wrap(job);
        });
        // A job with its items.
        b.on("GET", "/api/v1/ecom/customer/inventory-job/{job_id}/list-items", call -> {
            JsonObject job = find(d.getAsJsonArray("inventoryJobs"), "id", call.path.get("job_id"));
            return job == null ? StandInBackend.status(404, Map.of("message", "No such job.")) : Routes.wrap(job);
        });
        // Jobs of a list not yet submitted or requested.
        b.on("GET", "/api/v1/ecom/customer/inventory-list/{list_id}/outstanding_jobs", call -> {
            JsonObject out = new JsonObject();
            out.add("pending_jobs", outstanding(d, call.path.get("list_id")));
            return Routes.wrap(out);
        });
        // The items of a list's outstanding jobs, one line a product with the quantities summed.
        b.on("POST", "/api/v1/ecom/customer/inventory-list/{list_id}/combine-jobs", call -> {
            JsonArray combined = new JsonArray();
            for (JsonElement job : outstanding(d, call.path.get("list_id"))) {
                for (JsonElement e : job.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject line = find(combined, "product_id", Routes.str(item, "product_id"));
                    if (line == null) {
                        combined.add(item.deepCopy());
                    } else {
                        line.addProperty("quantity", line.get("quantity").getAsInt() + item.get("quantity").getAsInt());
                    }
                }
            }
            JsonObject list = new JsonObject();
            list.add("items", combined);
            JsonObject out = new JsonObject();
            out.add("combined_list", list);
            return out;
        });
        // A request of a list's items (job_id names the list): the chosen lines of its outstanding
        // jobs, kept as an open shopping list of the list; the jobs are then requested.
        b.on("POST", "/api/v1/dmi/ror", call -> {
            JsonObject body = call.body.getAsJsonObject();
            String listId = Routes.str(body, "job_id");
            boolean manual = "M".equals(Routes.str(body, "source"));
            JsonArray jobs = manual ? new JsonArray() : outstanding(d, listId);
            JsonArray lines = new JsonArray();
            JsonArray requests = d.getAsJsonArray("inventoryRequests");
            // A manual pick (source M) orders the list's items picked, at their picked counts, in place of its manual-pick list.
            for (JsonElement e : manual ? items(d, listId) : new JsonArray()) {
                if (e.getAsJsonObject().has("picked_count") && e.getAsJsonObject().get("picked_count").getAsInt() > 0) {
                    JsonObject line = e.getAsJsonObject().deepCopy();
                    line.add("quantity", line.get("picked_count"));
                    lines.add(line);
                }
            }
            // A requested item: its product's line, at the quantity, note and PO number sent.
            for (JsonElement e : body.getAsJsonArray("items")) {
                for (JsonElement job : jobs) {
                    JsonObject item = find(job.getAsJsonObject().getAsJsonArray("items"), "item_code", Routes.str(e.getAsJsonObject(), "reference"));
                    if (item != null) {
                        JsonObject line = item.deepCopy();
                        for (String key : new String[]{"quantity", "note", "po_number"}) {
                            if (e.getAsJsonObject().has(key)) {
                                line.add(key, e.getAsJsonObject().get(key));
                            }
                        }
                        lines.add(line);
                        break;
                    }
                }
            }
            if (lines.size() == 0) {
                return StandInBackend.status(422, Map.of("message", "Nothing to request."));
            }
            if (manual) {
                requests.remove(manualPick(d, listId));
                items(d, listId).forEach(e -> e.getAsJsonObject().addProperty("picked_count", 0));
            }
            JsonObject request = new JsonObject();
            request.addProperty("id", requests.size() + 1);
            request.addProperty("list_id", Integer.parseInt(listId));
            request.addProperty("ror_number", "ROR-" + (1000 + requests.size() + 1));
            request.addProperty("supplier_id", Routes.str(find(d.getAsJsonArray("stockLists"), "id", listId).getAsJsonArray("branches").get(0).getAsJsonObject(), "supplier_code"));
            request.addProperty("name", "Request " + (requests.size() + 1) + " (" + lines.size() + (lines.size() == 1 ? " item)" : " items)"));
            request.addProperty("status", "o");
            request.addProperty("pick_type", "a");
            request.addProperty("list_type", "c");
            request.addProperty("valid", true);
            request.addProperty("list_date", java.time.LocalDate.now().toString());
            request.addProperty("quantity_label", lines.size() + (lines.size() == 1 ? " item" : " items"));
            request.addProperty("comment", Routes.str(body, "comment"));
            request.add("items", lines);
            requests.add(request);
            for (JsonElement job : jobs) {
                job.getAsJsonObject().addProperty("status", "requested");
            }
            return Routes.wrap(request);
        });
        // A picked count of a list item (found by line and product), kept on the item; the list's
        // manual-pick list (pick type m) is opened with the first pick.
        b.on("PUT", "/api/v1/ecom/customer/inventory-list/manual-pick", call -> {
            JsonObject body = call.body.getAsJsonObject();
            for (Map.Entry<String, JsonElement> list : d.getAsJsonObject("stockListItems").entrySet()) {
                for (JsonElement e : list.getValue().getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    if (Routes.str(item, "line_id").equals(Routes.str(body, "line_id")) && Routes.str(item, "product_id").equals(Routes.str(body, "product_id"))) {
                        item.add("picked_count", body.get("picked_count"));
                        JsonObject pick = manualPick(d, list.getKey());
                        if (pick == null) {
                            pick = new JsonObject();
                            pick.addProperty("id", d.getAsJsonArray("inventoryRequests").size() + 1);
                            pick.addProperty("list_id", Integer.parseInt(list.getKey()));
                            pick.addProperty("name", "Manual pick");
                            pick.addProperty("status", "o");
                            pick.addProperty("pick_type", "m");
                            pick.addProperty("list_date", java.time.LocalDate.now().toString());
                            d.getAsJsonArray("inventoryRequests").add(pick);
                        }
                        JsonObject data = new JsonObject();
                        data.add("id", pick.get("id"));
                        data.add("new_count", item.get("picked_count"));
                        return Routes.wrap(data);
                    }
                }
            }
            return StandInBackend.status(404, Map.of("message", "No such item."));
        });
        // A report of the chosen lists' usage: the items of their jobs dated within the range whose
        // name, code or description holds the search text; kept under "stockReports".
        b.on("POST", "/api/v1/dmi/ror/export", call -> {
            JsonObject body = call.body.getAsJsonObject();
            java.util.List<String> lists = java.util.Arrays.asList(Routes.str(body, "list_ids").split(","));
            String start = Routes.str(body, "start_date").substring(0, 10);
            String end = Routes.str(body, "end_date").substring(0, 10);
            String text = Routes.str(body, "search").toLowerCase();
            JsonArray lines = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("inventoryJobs")) {
                JsonObject job = e.getAsJsonObject();
                String date = Routes.str(job, "date");
                if (lists.contains(Routes.str(job, "list_id")) && date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
                    for (JsonElement i : job.getAsJsonArray("items")) {
                        JsonObject item = i.getAsJsonObject();
                        if ((Routes.str(item, "name") + " " + Routes.str(item, "item_code") + " " + Routes.str(item, "description")).toLowerCase().contains(text)) {
                            JsonObject line = item.deepCopy();
                            line.addProperty("job", Routes.str(job, "name"));
                            line.addProperty("date", date);
                            lines.add(line);
                        }
                    }
                }
            }
            if (!d.has("stockReports")) {
                d.add("stockReports", new JsonArray());
            }
            JsonObject report = body.deepCopy();
            report.add("items", lines);
            d.getAsJsonArray("stockReports").add(report);
            return Routes.wrap(report);
        });
        // The items of a list's request, by its ROR number.
        b.on("GET", "/api/v1/dmi/ror/{ror_id}/{list_id}/details/{supplier_id}", call -> {
            for (JsonElement e : d.getAsJsonArray("inventoryRequests")) {
                if (Routes.str(e.getAsJsonObject(), "ror_number").equals(call.path.get("ror_id")) && Routes.str(e.getAsJsonObject(), "list_id").equals(call.path.get("list_id"))) {
                    JsonObject out = new JsonObject();
                    out.add("items", e.getAsJsonObject().get("items"));
                    return out;
                }
            }
            return StandInBackend.status(404, Map.of("message", "No such request."));
        });
        // A request's items and instructions, as the completed list asks: the account in the path,
        // the ROR number as customer_company_id, the list as location_id.
        b.on("GET", "/api/v1/dmi/ror/{account_id}", call -> {
            for (JsonElement e : d.getAsJsonArray("inventoryRequests")) {
                JsonObject r = e.getAsJsonObject();
                if (Routes.str(r, "account_id").equals(call.path.get("account_id")) && Routes.str(r, "ror_number").equals(call.q("customer_company_id")) && Routes.str(r, "list_id").equals(call.q("location_id"))) {
                    return Routes.wrap(r);
                }
            }
            return StandInBackend.status(404, Map.of("message", "No such request."));
        });
        // The shopping lists (requests) of a list.
        b.on("GET", "/api/v1/ecommerce/customer/inventory-request", call -> {
            JsonArray lists = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("inventoryRequests")) {
                if (Routes.str(e.getAsJsonObject(), "list_id").equals(call.q("list_id"))) {
                    lists.add(e);
                }
            }
            JsonObject out = new JsonObject();
            out.add("shopping_lists", lists);
            return out;
        });
    }

    /** Jobs of a list with no status yet (neither submitted nor requested). */
    static JsonArray outstanding(JsonObject d, String listId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("inventoryJobs")) {
            if (Routes.str(e.getAsJsonObject(), "list_id").equals(listId) && !e.getAsJsonObject().has("status")) {
                out.add(e);
            }
        }
        return out;
    }

    /** The open manual-pick list of a list, or null. */
    static JsonObject manualPick(JsonObject d, String listId) {
        for (JsonElement e : d.getAsJsonArray("inventoryRequests")) {
            if (Routes.str(e.getAsJsonObject(), "list_id").equals(listId) && Routes.str(e.getAsJsonObject(), "pick_type").equals("m")) {
                return e.getAsJsonObject();
            }
        }
        return null;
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
