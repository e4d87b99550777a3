package features;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's feature flags: modules that are switched on or off, some of them still in progress.
 * Stored as JSON in the preferences.
 */
public class FeatureFlags {

    @SerializedName("flags")
    public List<Flag> flags = new ArrayList<>();

    /** One module's flag. */
    public static class Flag {

        @SerializedName("key")
        public String key;

        @SerializedName("title")
        public String title;

        @SerializedName("enabled")
        public boolean enabled;

        @SerializedName("in_progress")
        public boolean inProgress;

        public Flag() {
        }

        public Flag(String key, String title, boolean enabled, boolean inProgress) {
            this.key = key;
            this.title = title;
            this.enabled = enabled;
            this.inProgress = inProgress;
        }
    }

    /** The answer of a lookup by key: the flag's key and whether it is on. */
    public static class TokenResult {

        public final String key;
        public final boolean enabled;

        public TokenResult(String key, boolean enabled) {
            this.key = key;
            this.enabled = enabled;
        }
    }

    /** The flag with this key, or null. */
    public Flag find(String key) {
        if (key == null || flags == null) {
            return null;
        }
        for (Flag flag : flags) {
            if (flag != null && key.equalsIgnoreCase(flag.key)) {
                return flag;
            }
        }
        return null;
    }
}
