package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in back end for the daily giveaway, from "giveaway" in the data: the profile form's
 * options, the prizes, the players (a registration stores the profile sent; the signed-in
 * session's e-mail names the player), bonus entries (each kept under "entries" and counted on its
 * player), the leader board (players by entries, most first) and whether a player is marked a
 * winner (the giveaway page's toaster card).
 */
final class GiveawayRoutes {

    private GiveawayRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject g = b.data().getAsJsonObject("giveaway");

        // The player's profile (empty before registering) with the options of the form.
        b.on("GET", "/apps/contractor_assist/v1/profile", call -> {
            JsonObject player = player(b, call);
            JsonObject out = player == null ? new JsonObject() : player.getAsJsonObject("profile").deepCopy();
            if (!out.has("job_role")) {
                out.addProperty("job_role", "");
            }
            out.add("options", g.get("options"));
            return out;
        });

        b.on("GET", "/apps/contractor_assist/v1/prize", call -> Routes.wrap(g.get("prizes")));

        b.on("POST", "/apps/contractor_assist/v1/bonus_entry", call -> {
            JsonObject player = player(b, call);
            if (player == null) {
                return StandInBackend.status(403, Map.of("error", "not registered for the giveaway"));
            }
            JsonObject entry = call.body.getAsJsonObject().deepCopy();
            entry.addProperty("email", Routes.str(player, "email"));
            g.getAsJsonArray("entries").add(entry);
            player.addProperty("entries", player.get("entries").getAsInt() + 1);
            JsonObject status = new JsonObject();
            status.addProperty("code", 1);
            JsonObject out = new JsonObject();
            out.add("status", status);
            return out;
        });

        b.on("GET", "/apps/contractor_assist/v1/game/leaderboard", call -> {
            List<JsonObject> players = new ArrayList<>();
            g.getAsJsonArray("players").forEach(e -> players.add(e.getAsJsonObject()));
            players.sort(Comparator.comparingInt((JsonObject p) -> p.get("entries").getAsInt()).reversed());
            int top = call.q("top") == null ? players.size() : Math.min(players.size(), Integer.parseInt(call.q("top")));
            JsonArray members = new JsonArray();
            for (JsonObject p : players.subList(0, top)) {
                JsonObject profile = p.getAsJsonObject("profile");
                JsonObject m = new JsonObject();
                m.addProperty("name", Routes.str(profile, "first_name") + " " + Routes.str(profile, "last_name").charAt(0) + ".");
                m.add("entries", p.get("entries"));
                members.add(m);
            }
            JsonObject me = player(b, call);
            JsonObject board = new JsonObject();
            board.addProperty("is_member", me != null);
            board.add("entry_count", me == null ? null : me.get("entries"));
            board.add("members", members);
            JsonObject out = new JsonObject();
            out.add("leader_board", board);
            return out;
        });
    }

    /** Registration (PUT userinfo with the giveaway profile as body): stores it as the player's profile. */
    static Object registerPlayer(StandInBackend b, StandInBackend.Call call) {
        String email = sessionEmail(b, call);
        if (email == null) {
            return StandInBackend.status(401, Map.of("error", "not signed in"));
        }
        JsonObject player = player(b, call);
        if (player == null) {
            player = new JsonObject();
            player.addProperty("email", email);
            player.addProperty("entries", 0);
            b.data().getAsJsonObject("giveaway").getAsJsonArray("players").add(player);
        }
        player.add("profile", call.body);
        return Routes.wrap(call.body);
    }

    /** Whether the signed-in caller is a player marked a winner ("winner": true). */
    static boolean winner(StandInBackend b, StandInBackend.Call call) {
        JsonObject player = player(b, call);
        return player != null && player.has("winner") && player.get("winner").getAsBoolean();
    }

    private static String sessionEmail(StandInBackend b, StandInBackend.Call call) {
        String auth = call.headers.getOrDefault("authorization", "").replaceFirst("^Bearer ", "");
        JsonElement email = Routes.sessions(b.data()).get(auth);
        return email == null ? null : email.getAsString();
    }

    /** The signed-in caller's player record; null when not signed in or not registered. */
    private static JsonObject player(StandInBackend b, StandInBackend.Call call) {
        String email = sessionEmail(b, call);
        for (JsonElement e : b.data().getAsJsonObject("giveaway").getAsJsonArray("players")) {
            if (email != null && Routes.str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
