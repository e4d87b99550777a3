package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Warranty claims: the claims portal's sign-in (its accounts and the tokens it issued under
 * "claimsPortal"), the data's "claims" (saved, sent, fetched by number, imported by transfer
 * code) and the defect codes of a part.
 */
final class ClaimsRoutes {

    private ClaimsRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();
        JsonObject portal = d.getAsJsonObject("claimsPortal");
        JsonObject tokens = new JsonObject();

        // Portal sign-in with account number, company name and password: a token for a known account.
        b.on("POST", "/api/warranty/authenticate", call -> {
            JsonObject credentials = call.body.getAsJsonObject().getAsJsonObject("credentials");
            for (JsonElement e : portal.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (Routes.str(a, "account_number").equals(Routes.str(credentials, "account_number"))
                        && Routes.str(a, "company_name").equalsIgnoreCase(Routes.str(credentials, "company_name"))
                        && Routes.str(a, "password").equals(Routes.str(credentials, "password"))) {
                    String token = "sb-" + UUID.randomUUID();
                    tokens.addProperty(token, Routes.str(a, "account_number"));
                    JsonObject answer = new JsonObject();
                    answer.addProperty("token", token);
                    return Routes.wrap(answer);
                }
            }
            return unauthorized("Wrong account number, company name or password");
        });

        // A sent claim by its number, for a caller with a portal token.
        b.on("GET", "/api/warranty/claim/{claim_num}", call -> {
            if (!tokens.has(call.headers.getOrDefault("x-service-bench-credentials", ""))) {
                return unauthorized("The claims portal does not know these credentials");
            }
            for (JsonElement e : d.getAsJsonArray("claims")) {
                JsonObject details = e.getAsJsonObject().getAsJsonObject("claim_details");
                if (details != null && Routes.str(details, "claim_num").equalsIgnoreCase(call.path.get("claim_num"))) {
                    return Routes.wrap(e);
                }
            }
            return StandInBackend.status(404, Map.of("error", "no claim " + call.path.get("claim_num")));
        });

        // A claim handed on with a transfer code: a copy of it as a new claim.
        b.on("POST", "/api/warranty/claim/import/{transfer_code}", call -> {
            for (JsonElement e : d.getAsJsonArray("claims")) {
                if (Routes.str(e.getAsJsonObject(), "transfer_code").equalsIgnoreCase(call.path.get("transfer_code"))) {
                    JsonObject copy = e.getAsJsonObject().deepCopy();
                    copy.remove("id");
                    return Routes.wrap(copy);
                }
            }
            return StandInBackend.status(404, Map.of("error", "no claim with transfer code " + call.path.get("transfer_code")));
        });

        // A claim saved for its user: stored with a new id.
        b.on("POST", "/api/warranty/claim/save", call -> Routes.wrap(store(d, call.body.getAsJsonObject(), null)));

        // A saved claim changed by its user.
        b.on("PUT", "/api/warranty/claim/user_claim/{id}", call ->
                Routes.wrap(store(d, call.body.getAsJsonObject(), Integer.parseInt(call.path.get("id")))));

        // A claim sent to the portal: Incomplete with the reasons when it lacks a part or the causal
        // part's defect code, else Approved for the replacement parts at the portal's prices plus the labor at its rate.
        b.on("POST", "/api/warranty/claim", call -> {
            if (!tokens.has(call.headers.getOrDefault("x-service-bench-credentials", ""))) {
                return unauthorized("The claims portal does not know these credentials");
            }
            JsonObject body = call.body.getAsJsonObject();
            JsonObject claim = body.getAsJsonObject("claim");
            JsonArray reasons = new JsonArray();
            JsonArray parts = claim.getAsJsonArray("parts");
            double amount = 0;
            if (parts == null || parts.isEmpty()) {
                reasons.add("A failed part is required");
            } else {
                for (JsonElement p : parts) {
                    JsonObject part = p.getAsJsonObject();
                    if (Routes.str(part, "failed_item_mpn").isEmpty()) {
                        reasons.add("A part lacks its failed part number");
                    }
                    amount += number(portal.getAsJsonObject("part_prices"), Routes.str(part, "replacement_item_mpn"))
                            * Math.max(1, number(part, "replacement_part_quantity"));
                }
            }
            JsonObject service = claim.getAsJsonObject("service_details");
            if (service == null || Routes.str(service, "causal_part_defect_code").isEmpty()) {
                reasons.add("The causal part's defect code is required");
            }
            amount += number(claim.getAsJsonObject("general_details"), "num_labor_hours") * portal.get("labor_rate").getAsDouble();
            JsonObject details = new JsonObject();
            details.addProperty("claim_num", "C-" + (6000 + d.getAsJsonArray("claims").size()));
            details.addProperty("status", reasons.isEmpty() ? "Approved" : "Incomplete");
            details.addProperty("approved_amount", reasons.isEmpty() ? amount : 0);
            details.add("validation_errors", reasons);
            claim.add("claim_details", details);
            store(d, body, claim.has("id") && !claim.get("id").isJsonNull() ? claim.get("id").getAsInt() : null);
            JsonObject result = new JsonObject();
            result.add("claim_num", details.get("claim_num"));
            result.add("claim_status", details.get("status"));
            result.add("approved_amount", details.get("approved_amount"));
            result.add("validation_errors", reasons);
            return Routes.wrap(result);
        });

        // The defect codes of a part.
        b.on("GET", "/api/warranty/defectcodes", call -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : portal.getAsJsonArray("defect_codes")) {
                if (List.of(String.valueOf(call.q("item_mpn")).split(",")).contains(Routes.str(e.getAsJsonObject(), "item_mpn"))) {
                    out.add(e);
                }
            }
            return Routes.wrap(out);
        });
    }

    /** Stores the body's claim for its user (a new id unless one is given) and returns it. */
    private static JsonObject store(JsonObject d, JsonObject body, Integer id) {
        JsonArray claims = d.getAsJsonArray("claims");
        JsonObject claim = body.getAsJsonObject("claim").deepCopy();
        int next = 1;
        for (int i = claims.size() - 1; i >= 0; i--) {
            JsonObject stored = claims.get(i).getAsJsonObject();
            int storedId = stored.has("id") ? stored.get("id").getAsInt() : 0;
            next = Math.max(next, storedId + 1);
            if (id != null && storedId == id) {
                claims.remove(i);
            }
        }
        claim.addProperty("id", id != null ? id : next);
        claim.addProperty("user_email_address", Routes.str(body, "username"));
        claims.add(claim);
        return claim;
    }

    private static double number(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static StandInBackend.Answer unauthorized(String message) {
        return StandInBackend.status(401, Map.of("errors", List.of(Map.of("code", "401", "error_code", "WARRANTY_UNAUTHORIZED",
                "message", message))));
    }
}
