package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in back end for QR payments: the payment summary of a payment code from "qrPayments"
 * (matched by the code and the region the app appends), the removal of a code's record, the
 * e-mail check (addresses at a domain in "undeliverableEmailDomains" are invalid), and the
 * payment gateway. The gateway is a billing service, not rebuilt: it issues a hosted payment
 * page's form token (kept under "paymentPages") and shows that page as unpaid; nothing here
 * accepts a payment.
 */
final class PaymentRoutes {

    private PaymentRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();
        b.on("POST", "/apps/contractor_assist/v1/order/getpaymentqr", call -> {
            String id = Routes.str(call.body.getAsJsonObject(), "payment_summary_id");
            JsonObject found = find(d, id.substring(0, Math.max(0, id.lastIndexOf(','))), id.substring(id.lastIndexOf(',') + 1));
            if (found == null) {
                return StandInBackend.status(404, Map.of("error", "no payment code " + id));
            }
            JsonObject summary = new JsonObject();
            summary.add("orders", found.get("orders"));
            summary.add("customer_info", found.get("customer_info"));
            return Routes.wrap(summary);
        });
        b.on("POST", "/api/v1/qr/delete", call -> {
            String id = Routes.str(call.body.getAsJsonObject(), "qr_payment_id");
            JsonArray codes = d.getAsJsonArray("qrPayments");
            for (int i = 0; i < codes.size(); i++) {
                String[] fields = Routes.str(codes.get(i).getAsJsonObject(), "code").split(",");
                if (fields.length > 2 && fields[2].equals(id)) {
                    codes.remove(i);
                    return new JsonObject();
                }
            }
            return StandInBackend.status(404, Map.of("error", "no QR payment " + id));
        });
        b.on("POST", "/api/v1/notification/validations/email", call -> {
            String email = Routes.str(call.body.getAsJsonObject(), "email");
            String domain = email.substring(email.indexOf('@') + 1).toLowerCase();
            boolean undeliverable = false;
            for (JsonElement e : d.getAsJsonArray("undeliverableEmailDomains")) {
                undeliverable |= e.getAsString().equals(domain);
            }
            JsonObject verdict = new JsonObject();
            verdict.addProperty("email", email);
            verdict.addProperty("verdict", undeliverable ? "Invalid" : "Valid");
            return verdict;
        });
        // Payment gateway: a hosted payment page for the customer the request names.
        b.on("POST", "/xml/v1/request.api", call -> {
            JsonObject request = call.body.getAsJsonObject().getAsJsonObject("getHostedPaymentPageRequest");
            JsonObject page = new JsonObject();
            page.addProperty("token", UUID.randomUUID().toString());
            page.add("customer", request.getAsJsonObject("transactionRequest").get("customer"));
            page.addProperty("status", "unpaid");
            if (!d.has("paymentPages")) {
                d.add("paymentPages", new JsonArray());
            }
            d.getAsJsonArray("paymentPages").add(page);
            JsonObject answer = new JsonObject();
            answer.add("token", page.get("token"));
            answer.add("messages", StandInBackend.GSON.toJsonTree(Map.of("resultCode", "Ok",
                    "message", new Object[] {Map.of("code", "I00001", "text", "Successful.")})));
            return answer;
        });
        b.on("GET", "/payment/payment", call -> {
            for (JsonElement e : d.has("paymentPages") ? d.getAsJsonArray("paymentPages") : new JsonArray()) {
                if (Routes.str(e.getAsJsonObject(), "token").equals(call.q("token"))) {
                    return e;
                }
            }
            return StandInBackend.status(404, Map.of("error", "no payment page"));
        });
    }

    private static JsonObject find(JsonObject d, String code, String region) {
        for (JsonElement e : d.getAsJsonArray("qrPayments")) {
            JsonObject qr = e.getAsJsonObject();
            if (Routes.str(qr, "code").equals(code) && Routes.str(qr, "region").equalsIgnoreCase(region)) {
                return qr;
            }
        }
        return null;
    }
}
