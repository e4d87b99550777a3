package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Support (video-chat request) cases, kept under "supportCases" by their case id as they are
 * created, each with the images uploaded to it.
 */
final class SupportRoutes {

    private SupportRoutes() {
    }

    static void register(StandInBackend b) {
        // A new case from the request form; the answer names the case and how the contact is made.
        b.on("POST", "/apps/contractor_assist/v1/raldalix/case", call -> {
            JsonObject cases = cases(b);
            String id = String.format("5003000%08d", cases.size() + 1);
            JsonObject stored = call.body.getAsJsonObject().deepCopy();
            stored.add("images", new JsonArray());
            cases.add(id, stored);
            JsonObject answer = new JsonObject();
            answer.addProperty("email", Routes.str(stored, "contactEmail"));
            answer.addProperty("isPhone", !Routes.str(stored, "phoneNumber").isBlank());
            answer.add("items", new JsonArray());
            answer.addProperty("caseId", id);
            return answer;
        });

        // Images (Base64 JPEG) added to a case; the answer lists all the case's images.
        b.on("POST", "/apps/contractor_assist/v1/raldalix/case/{salesforce_case_id}/images", call -> {
            JsonObject found = cases(b).getAsJsonObject(call.path.get("salesforce_case_id"));
            if (found == null) {
                return StandInBackend.status(404, Map.of("error", "no case " + call.path.get("salesforce_case_id")));
            }
            JsonArray images = found.getAsJsonArray("images");
            images.addAll(call.body.getAsJsonArray());
            JsonArray answer = new JsonArray();
            for (int i = 0; i < images.size(); i++) {
                JsonObject item = new JsonObject();
                item.addProperty("name", "image " + (i + 1) + ".jpg");
                item.addProperty("code", String.valueOf(i + 1));
                item.addProperty("checked", true);
                answer.add(item);
            }
            return answer;
        });
    }

    private static JsonObject cases(StandInBackend b) {
        if (!b.data().has("supportCases")) {
            b.data().add("supportCases", new JsonObject());
        }
        return b.data().getAsJsonObject("supportCases");
    }
}
