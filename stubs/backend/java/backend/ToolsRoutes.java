package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in back end for the tools area: the usage records the app sends (the web view reports
 * each page it opens), kept under "usage".
 */
final class ToolsRoutes {

    private ToolsRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();
        b.on("POST", "/apps/contractor_assist/v1/UsageTracking", call -> {
            if (!d.has("usage")) {
                d.add("usage", new JsonArray());
            }
            d.getAsJsonArray("usage").add(call.body);
            return Routes.wrap(call.body);
        });
    }
}
