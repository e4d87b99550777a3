package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The endpoints of the stand-in back end, one per call a line of the app makes, each answered
 * from the data the back end keeps (see StandInBackend).
 */
final class Routes {

    private Routes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();

        // Sign-in service stand-in: a guest token for the app before anyone signs in.
        b.on("POST", "/guest_token", call -> {
            JsonObject payload = new JsonObject();
            payload.addProperty("access_token", "guest-" + UUID.randomUUID());
            payload.addProperty("token_type", "Bearer");
            payload.addProperty("scope", "guest");
            payload.addProperty("expires_in", "3600");
            return wrap(payload);
        });

        // Sign-in service stand-in: e-mail/password sign-in (password-realm grant) against the
        // data's accounts; a session token for a known account and password, else refused as the
        // service refuses (403 invalid_grant).
        b.on("POST", "/oauth/token", call -> {
            JsonObject body = call.body.getAsJsonObject();
            JsonObject account = null;
            for (JsonElement e : d.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "email").equalsIgnoreCase(str(body, "username")) && str(a, "password").equals(str(body, "password"))) {
                    account = a;
                }
            }
            if (account == null) {
                return StandInBackend.status(403, Map.of("error", "invalid_grant", "error_description", "Wrong email or password."));
            }
            String token = "at-" + UUID.randomUUID();
            sessions(d).addProperty(token, str(account, "email"));
            JsonObject claims = new JsonObject();
            claims.addProperty("sub", str(account, "user_id"));
            claims.addProperty("email", str(account, "email"));
            claims.addProperty("given_name", str(account, "first_name"));
            claims.addProperty("family_name", str(account, "last_name"));
            claims.addProperty("name", str(account, "first_name") + " " + str(account, "last_name"));
            claims.add("aud", body.get("client_id"));
            long now = System.currentTimeMillis() / 1000;
            claims.addProperty("iat", now);
            claims.addProperty("exp", now + 86400);
            JsonObject payload = new JsonObject();
            payload.addProperty("access_token", token);
            payload.addProperty("id_token", b.signedToken(claims));
            payload.addProperty("refresh_token", "rt-" + UUID.randomUUID());
            payload.addProperty("token_type", "Bearer");
            payload.addProperty("expires_in", 86400);
            payload.add("scope", body.get("scope"));
            return payload;
        });

        // The signed-in customer's accounts, found by the session token.
        b.on("GET", "/api/v1/ecommerce/customer", call -> {
            String auth = call.headers.getOrDefault("authorization", "");
            JsonElement email = sessions(d).get(auth.replaceFirst("^Bearer ", ""));
            for (JsonElement e : d.getAsJsonArray("accounts")) {
                if (email != null && str(e.getAsJsonObject(), "email").equals(email.getAsString())) {
                    return wrap(e.getAsJsonObject().get("customer"));
                }
            }
            return StandInBackend.status(401, Map.of("error", "not signed in"));
        });

        // Barcode rules the splash downloads.
        b.on("GET", "/api/barcode/metadata", call -> d.get("barcodeRules"));

        // Server-driven page of module cards for a landing type.
        b.on("GET", "/apps/contractor_assist/v1/module", call -> {
            JsonObject modules = d.getAsJsonObject("modules");
            String view = call.q("view_name") == null ? "home" : call.q("view_name");
            JsonElement page = modules.get(view);
            if (page == null) {
                return StandInBackend.status(404, Map.of("error", "no layout for view " + view));
            }
            // A card marked "unless": <parameter> is hidden when the request says that parameter
            // is true; one marked "only": <parameter> when the request does not carry it; one marked
            // "winner" unless the signed-in caller is a giveaway player marked a winner.
            JsonObject answer = page.deepCopy().getAsJsonObject();
            for (JsonElement card : answer.getAsJsonArray("layouts")) {
                JsonObject c = card.getAsJsonObject();
                if (c.has("unless") && "true".equals(call.q(str(c, "unless")))
                        || c.has("only") && call.q(str(c, "only")) == null
                        || c.has("winner") && !GiveawayRoutes.winner(b, call)) {
                    c.addProperty("status", "hidden");
                }
            }
            return answer;
        });

        // Branches: by id, or the nearest to a point, nearest first; with a point, each carries
        // its distance from it in miles.
        b.on("GET", "/api/v1.1/branch", call -> {
            List<JsonObject> all = branches(d);
            String id = call.q("branch_id");
            boolean point = call.q("latitude") != null && call.q("longitude") != null;
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject br : all) {
                if (id == null || id.isEmpty() || id.equals(str(br, "branch_id")) || id.equals(str(br, "branch_code"))) {
                    JsonObject near = br.deepCopy();
                    if (point) {
                        near.addProperty("distance", distanceKm(Double.parseDouble(call.q("latitude")),
                                Double.parseDouble(call.q("longitude")), br) / 1.609344);
                    }
                    out.add(near);
                }
            }
            if ((id == null || id.isEmpty()) && point) {
                out.sort(Comparator.comparingDouble(br -> br.get("distance").getAsDouble()));
                String limit = call.q("limit");
                if (limit != null && out.size() > Integer.parseInt(limit)) {
                    out = new ArrayList<>(out.subList(0, Integer.parseInt(limit)));
                }
            }
            JsonArray arr = new JsonArray();
            out.forEach(arr::add);
            return wrap(arr);
        });
        b.on("GET", "/api/v1.1/branch/{branch_id}", call -> {
            for (JsonObject br : branches(d)) {
                if (call.path.get("branch_id").equals(str(br, "branch_id"))) {
                    return wrap(br);
                }
            }
            return StandInBackend.status(404, Map.of("error", "no branch " + call.path.get("branch_id")));
        });

        // Geocoding of a ZIP/postal code or an address, from the data's places.
        b.on("GET", "/maps/api/geocode/json", call -> {
            // Unlike the public Google Maps Geocoding API, which resolves any address and requires
            // an API key, this stub ignores every parameter but address and finds only the data's
            // places, ignoring case: one whose postal code equals the address, or begins it
            // followed by "-" (so "12345-6789" finds code "12345"), or whose address text contains
            // it. A missing or blank address gives ZERO_RESULTS here, where the public service
            // answers INVALID_REQUEST.
            String address = call.q("address") == null ? "" : call.q("address").trim().toUpperCase(Locale.ROOT);
            JsonArray results = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("places")) {
                JsonObject p = e.getAsJsonObject();
                String code = str(p, "postal_code").toUpperCase(Locale.ROOT);
                String name = str(p, "address").toUpperCase(Locale.ROOT);
                if (!address.isEmpty() && (address.equals(code) || address.startsWith(code + "-")
                        || name.contains(address))) {
                    JsonObject location = new JsonObject();
                    location.add("lat", p.get("lat"));
                    location.add("lng", p.get("lng"));
                    JsonObject geometry = new JsonObject();
                    geometry.add("location", location);
                    JsonObject result = new JsonObject();
                    result.addProperty("formatted_address", str(p, "address"));
                    result.add("geometry", geometry);
                    results.add(result);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
            out.add("results", results);
            return out;
        });

        // The customer's stock lists (home's stock-lists card).
        b.on("GET", "/api/v1/ecommerce/customer/inventory-list", call -> {
            JsonObject lists = new JsonObject();
            lists.add("items", d.getAsJsonArray("stockLists"));
            return wrap(lists);
        });

        // Warranty claims of a user, by e-mail address (home's claims count).
        b.on("GET", "/api/warranty/claim/user_claim", call -> {
            String email = call.q("user_email_address") == null ? "" : call.q("user_email_address");
            JsonArray out = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("claims")) {
                if (str(e.getAsJsonObject(), "user_email_address").equalsIgnoreCase(email)) {
                    out.add(e);
                }
            }
            return wrap(out);
        });

        // The app's user record: created on first start, then read and updated.
        b.on("POST", "/apps/contractor_assist/v1/userinfo", call -> {
            JsonObject users = d.getAsJsonObject("users");
            int id = users.size() + 1000;
            while (users.has(String.valueOf(id))) {
                id++;
            }
            JsonObject user = new JsonObject();
            user.addProperty("user_id", id);
            call.query.forEach(user::addProperty);
            users.add(String.valueOf(id), user);
            return wrap(user);
        });
        b.on("PUT", "/apps/contractor_assist/v1/userinfo", call -> {
            if (call.q("user_id") == null && call.body != null) {
                return GiveawayRoutes.registerPlayer(b, call);
            }
            JsonObject user = user(d, call.q("user_id"));
            call.query.forEach(user::addProperty);
            return wrap(user);
        });
        b.on("GET", "/apps/contractor_assist/v1/userinfo/{user_id}", call -> wrap(user(d, call.path.get("user_id"))));
        b.on("PUT", "/apps/contractor_assist/v1/userinfo/preferred_branch", call -> {
            JsonObject user = user(d, call.q("user_id"));
            user.addProperty("preferred_branch", call.q("branch_id"));
            return wrap(user);
        });
        b.on("GET", "/apps/contractor_assist/v1/userinfo/{user_id}/settings", call -> {
            JsonObject user = user(d, call.path.get("user_id"));
            JsonObject settings = new JsonObject();
            settings.add("app_language", user.get("app_language"));
            settings.add("app_market", user.get("app_market"));
            return settings;
        });
        b.on("PUT", "/apps/contractor_assist/v1/userinfo/{user_id}/settings", call -> {
            JsonObject user = user(d, call.path.get("user_id"));
            user.addProperty("app_language", call.q("app_language"));
            user.addProperty("app_market", call.q("app_market"));
            return wrap(user);
        });
        b.on("PUT", "/apps/contractor_assist/v1/userinfo/{user_id}/launch-count/increment", call -> {
            JsonObject user = user(d, call.path.get("user_id"));
            int count = user.has("launch_count") ? user.get("launch_count").getAsInt() + 1 : 1;
            user.addProperty("launch_count", count);
            JsonObject out = new JsonObject();
            out.addProperty("launch_count", count);
            return wrap(out);
        });
        b.on("POST", "/apps/contractor_assist/v1/log", call -> {
            JsonObject entry = new JsonObject();
            call.query.forEach(entry::addProperty);
            logs(d).add(entry);
            return wrap(entry);
        });
        WarrantyRoutes.register(b);
        ToolsRoutes.register(b);
        ProductRoutes.register(b);
        OrdersRoutes.register(b);
        InboxRoutes.register(b);
        ProductDetailRoutes.register(b);
        ClaimsRoutes.register(b);
        StockRoutes.register(b);
        PickupRoutes.register(b);
        GiveawayRoutes.register(b);
        PaymentRoutes.register(b);
        SupportRoutes.register(b);
        PartsRoutes.register(b);
        AhriRoutes.register(b);
        SignUpRoutes.register(b);
    }

    static JsonObject wrap(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<JsonObject> branches(JsonObject d) {
        List<JsonObject> out = new ArrayList<>();
        d.getAsJsonArray("branches").forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    static JsonObject user(JsonObject d, String id) {
        JsonObject users = d.getAsJsonObject("users");
        if (id == null || !users.has(id)) {
            throw new IllegalArgumentException("no user " + id);
        }
        return users.getAsJsonObject(id);
    }

    /** Session tokens the sign-in service issued, with the e-mail of their account. */
    static JsonObject sessions(JsonObject d) {
        if (!d.has("sessions")) {
            d.add("sessions", new JsonObject());
        }
        return d.getAsJsonObject("sessions");
    }

    static JsonArray logs(JsonObject d) {
        if (!d.has("logs")) {
            d.add("logs", new JsonArray());
        }
        return d.getAsJsonArray("logs");
    }

    /** Great-circle distance between a point and a branch's latitude/longitude. */
    static double distanceKm(double lat, double lon, JsonObject branch) {
        double bl = branch.get("latitude").getAsDouble();
        double bo = branch.get("longitude").getAsDouble();
        double dLat = Math.toRadians(bl - lat);
        double dLon = Math.toRadians(bo - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(bl)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
