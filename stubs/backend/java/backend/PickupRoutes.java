package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in back end for dock pickup: the signed-in customer's orders waiting at a branch
 * ("pickupOrders", by account and branch, their details from "expressOrders"), check-ins kept
 * under "pickupCheckins" (each order checked in joins its check-in's place in the branch's queue
 * and gets its ticket number),
 * vehicle locations of check-ins, and cancelled pickups removed; an express order by its number.
 */
final class PickupRoutes {

    private static final String BASE = "/apps/contractor_assist/v1/order/";

    private PickupRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();
        b.on("POST", BASE + "docksidecheckinstatus", call -> {
            JsonArray orders = new JsonArray();
            for (JsonObject p : pickups(d, call, branch(call))) {
                orders.add(cardOrder(d, p));
            }
            JsonObject details = new JsonObject();
            details.add("orders", orders);
            JsonObject account = new JsonObject();
            account.addProperty("is_inactive", false);
            details.add("account", account);
            JsonObject status = new JsonObject();
            status.add("details", details);
            return status;
        });
        b.on("POST", BASE + "getdocksideorders", call -> ordersAnswer(d, pickups(d, call, branch(call))));
        b.on("POST", BASE + "docksidecheckin", call -> {
            Set<String> numbers = strings(call.body.getAsJsonObject().get("order_ids"));
            List<JsonObject> checkedIn = new ArrayList<>();
            for (JsonObject p : pickups(d, call, branch(call))) {
                if (numbers.contains(Routes.str(p, "order_number"))) {
                    checkedIn.add(p);
                }
            }
            if (checkedIn.isEmpty()) {
                return StandInBackend.status(404, Map.of("error", "no pickup order to check in"));
            }
            JsonArray checkins = list(d, "pickupCheckins");
            JsonObject checkin = call.body.getAsJsonObject().deepCopy();
            checkin.addProperty("checkin_id", checkins.size() + 1);
            checkin.addProperty("email", email(d, call));
            checkins.add(checkin);
            for (JsonObject p : checkedIn) {
                p.addProperty("checkin_id", checkins.size());
                p.addProperty("ticket_number", branch(call) + "-" + checkins.size());
            }
            return ordersAnswer(d, checkedIn);
        });
        b.on("POST", BASE + "docksidevehiclelocation", call -> {
            JsonObject body = call.body.getAsJsonObject();
            Set<String> ids = strings(body.get("checkin_ids"));
            int updated = 0;
            for (JsonElement e : list(d, "pickupCheckins")) {
                JsonObject c = e.getAsJsonObject();
                if (ids.contains(Routes.str(c, "checkin_id")) && Routes.str(c, "email").equals(email(d, call))) {
                    c.add("vehicle_type", body.get("vehicle_type"));
                    c.add("vehicle_location", body.get("vehicle_location"));
                    updated++;
                }
            }
            return updated == 0 ? StandInBackend.status(404, Map.of("error", "no vehicle associated")) : new JsonObject();
        });
        b.on("POST", BASE + "docksideordercancel", call -> {
            Set<String> ids = strings(call.body.getAsJsonObject().get("order_ids"));
            List<JsonObject> mine = pickups(d, call, null);
            JsonArray all = list(d, "pickupOrders");
            int before = all.size();
            for (JsonObject p : mine) {
                if (ids.contains(Routes.str(p, "order_id"))) {
                    all.remove(p);
                }
            }
            return all.size() == before ? StandInBackend.status(404, Map.of("error", "no such pickup")) : new JsonObject();
        });
    }

    private static String branch(StandInBackend.Call call) {
        return Routes.str(call.body.getAsJsonObject(), "branch_id");
    }

    /** The e-mail of the session the call carries, "" for a guest. */
    private static String email(JsonObject d, StandInBackend.Call call) {
        String auth = call.headers.getOrDefault("authorization", "");
        JsonElement email = Routes.sessions(d).get(auth.replaceFirst("^Bearer ", ""));
        return email == null ? "" : email.getAsString();
    }

    /** The pickup orders of the caller's accounts, at the branch (any branch when null). */
    private static List<JsonObject> pickups(JsonObject d, StandInBackend.Call call, String branch) {
        Set<String> accounts = new HashSet<>();
        String email = email(d, call);
        for (JsonElement e : d.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (Routes.str(a, "email").equals(email)) {
                a.getAsJsonObject("customer").getAsJsonArray("accounts")
                        .forEach(acc -> accounts.add(Routes.str(acc.getAsJsonObject(), "id")));
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(d, "pickupOrders")) {
            JsonObject p = e.getAsJsonObject();
            if (accounts.contains(Routes.str(p, "account_id")) && (branch == null || branch.equals(Routes.str(p, "branch_id")))) {
                out.add(p);
            }
        }
        return out;
    }

    /** A pickup as the status card shows it: its order's numbers and its place in the queue. */
    private static JsonObject cardOrder(JsonObject d, JsonObject p) {
        JsonObject order = expressOrder(d, p);
        JsonObject card = new JsonObject();
        card.addProperty("order_id", Routes.str(p, "order_id"));
        card.addProperty("order_number", Routes.str(p, "order_number"));
        card.addProperty("po_number", Routes.str(order, "po_number"));
        card.addProperty("job_number", Routes.str(order, "job_number"));
        card.addProperty("status_name", Routes.str(p, "status_name"));
        JsonObject queue = new JsonObject();
        boolean checkedIn = p.has("checkin_id");
        if (checkedIn) {
            queue.add("checkin_id", p.get("checkin_id"));
            queue.add("queue_position", p.get("checkin_id"));
            queue.add("model", p.get("ticket_number"));
        }
        queue.addProperty("is_in_progress", "picking".equals(Routes.str(p, "status_name")));
        queue.addProperty("is_ready_to_load", checkedIn && "ready".equals(Routes.str(p, "status_name")));
        card.add("queue", queue);
        return card;
    }

    private static JsonObject expressOrder(JsonObject d, JsonObject p) {
        for (JsonElement e : d.getAsJsonArray("expressOrders")) {
            if (Routes.str(e.getAsJsonObject(), "order_number").equals(Routes.str(p, "order_number"))) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static JsonObject ordersAnswer(JsonObject d, List<JsonObject> pickups) {
        JsonArray orders = new JsonArray();
        pickups.forEach(p -> orders.add(expressOrder(d, p)));
        JsonObject answer = new JsonObject();
        answer.add("orders", orders);
        return answer;
    }

    private static Set<String> strings(JsonElement array) {
        Set<String> out = new HashSet<>();
        if (array != null && array.isJsonArray()) {
            array.getAsJsonArray().forEach(e -> out.add(e.getAsString()));
        }
        return out;
    }

    private static JsonArray list(JsonObject d, String key) {
        if (!d.has(key)) {
            d.add(key, new JsonArray());
        }
        return d.getAsJsonArray(key);
    }
}
