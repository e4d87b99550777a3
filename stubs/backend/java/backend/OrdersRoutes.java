/*
 * Registers five handlers that read and change the backend's shared data object in place, so
 * reviews and notification settings saved here are seen by later calls in the same run.
 * Subscriptions are keyed as user_id/customer_id, and express orders are filtered by account list,
 * an optional PO number and a minimum creation date compared as text.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in back end for express orders: the orders of the asked accounts from "expressOrders"
 * (newest first, by creation date and PO number, up to the limit), and the order reviews the app
 * sends, kept under "orderReviews"; the order-status notification subscriptions of a user and
 * customer, as saved under "orderNotifications" (the "default" set until they save their own); one order by
 * its number.
 */
final class OrdersRoutes {

    private OrdersRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();
        b.on("GET", "/apps/contractor_assist/v1/order/express_orders", call -> {
            List<String> accounts = Arrays.asList(String.valueOf(call.q("account_ids")).split(","));
            String after = call.q("create_date_min") == null ? "" : call.q("create_date_min");
            String po = call.q("po_number");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : d.getAsJsonArray("expressOrders")) {
                JsonObject o = e.getAsJsonObject();
                if (accounts.contains(Routes.str(o, "account_id")) && Routes.str(o, "created_date").compareTo(after) >= 0
                        && (po == null || po.equals(Routes.str(o, "po_number")))) {
                    found.add(o);
                }
            }
            found.sort(Comparator.comparing((JsonObject o) -> Routes.str(o, "created_date")).reversed());
            JsonArray out = new JsonArray();
            int limit = call.q("limit") == null ? found.size() : Integer.parseInt(call.q("limit"));
            found.stream().limit(limit).forEach(out::add);
            return Routes.wrap(out);
        });
        b.on("GET", "/apps/contractor_assist/v1/order/express_order", call -> {
            for (JsonElement e : d.getAsJsonArray("expressOrders")) {
                if (Routes.str(e.getAsJsonObject(), "order_number").equals(call.q("order_number"))) {
                    JsonObject answer = new JsonObject();
                    answer.add("order", e);
                    return answer;
                }
            }
            return StandInBackend.status(404, java.util.Map.of("error", "no order " + call.q("order_number")));
        });
        b.on("POST", "/apps/contractor_assist/v1/order/review", call -> {
            if (!d.has("orderReviews")) {
                d.add("orderReviews", new JsonArray());
            }
            JsonArray reviews = d.getAsJsonArray("orderReviews");
            reviews.add(call.body);
            JsonObject answer = new JsonObject();
            answer.addProperty("feedback_id", reviews.size());
            return Routes.wrap(answer);
        });
        b.on("POST", "/apps/contractor_assist/v1/notification/user_order/status", call -> {
            JsonObject kept = d.getAsJsonObject("orderNotifications");
            String key = subscriber(call.body.getAsJsonObject());
            JsonArray items = new JsonArray();
            items.add(kept.has(key) ? kept.get(key) : kept.get("default"));
            JsonObject answer = new JsonObject();
            answer.add("items", items);
            return Routes.wrap(answer);
        });
        b.on("PUT", "/apps/contractor_assist/v1/notification/user_order/settings", call -> {
            JsonObject sent = call.body.getAsJsonObject();
            JsonObject saved = new JsonObject();
            saved.add("options", sent.get("options"));
            saved.add("types", sent.get("types"));
            d.getAsJsonObject("orderNotifications").add(subscriber(sent), saved);
            return Routes.wrap(saved);
        });
    }

    private static String subscriber(JsonObject request) {
        return Routes.str(request, "user_id") + "/" + Routes.str(request, "customer_id");
    }
}
