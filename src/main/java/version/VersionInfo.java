package version;

/**
 * A major.minor.patch version number.
 */
public class VersionInfo {

    public final int major;

    public final int minor;

    public final int patch;

    public VersionInfo(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Reads a version name such as "4.12.1". Each part counts only its leading digits, so
     * "4.12.1-debug" is 4.12.1; missing or unreadable parts are 0, and null gives 0.0.0.
     */
    public static VersionInfo parse(String versionName) {
        int[] parts = new int[3];
        if (versionName != null) {
            String[] pieces = versionName.trim().split("\\.");
            for (int i = 0; i < parts.length && i < pieces.length; i++) {
                parts[i] = leadingNumber(pieces[i]);
            }
        }
        return new VersionInfo(parts[0], parts[1], parts[2]);
    }

    private static int leadingNumber(String text) {
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(text.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
