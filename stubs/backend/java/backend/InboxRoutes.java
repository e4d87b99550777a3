package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the push SDK's message service (the message center's messages, kept under
 * "messages", newest first) and for the app's feedback, kept under "feedback" as it arrives.
 */
final class InboxRoutes {

    private InboxRoutes() {
    }

    static void register(StandInBackend b) {
        b.on("GET", "/api/messagecenter/messages", call -> {
            List<JsonElement> list = new ArrayList<>();
            b.data().getAsJsonArray("messages").forEach(list::add);
            list.sort(Comparator.comparingLong((JsonElement m) -> m.getAsJsonObject().get("sent").getAsLong()).reversed());
            JsonArray answer = new JsonArray();
            list.forEach(answer::add);
            return answer;
        });
        b.on("POST", "/apps/contractor_assist/v1/userinfo/feedback", call -> {
            if (!b.data().has("feedback")) {
                b.data().add("feedback", new JsonArray());
            }
            b.data().getAsJsonArray("feedback").add(call.body);
            System.out.println("stand-in back end: feedback " + call.body);
            return Routes.wrap(call.body);
        });
    }
}
