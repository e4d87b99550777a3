package versions;

import java.util.ArrayList;
import java.util.List;

/**
 * A dotted version number such as "3.6.0" or "1.4.0.12", compared part by part as numbers; a
 * missing part counts as 0, so "1.2" equals "1.2.0".
 */
public final class Version implements Comparable<Version> {

    private final List<Integer> parts;

    private Version(List<Integer> parts) {
        this.parts = parts;
    }

    /**
     * Reads the version; the digits of each dot-separated part count, so "2.1-beta" reads as 2.1.
     * Null or empty text reads as 0.
     */
    public static Version parse(String text) {
        List<Integer> parts = new ArrayList<>();
        if (text != null) {
            for (String part : text.trim().split("\\.")) {
                String digits = part.replaceAll("[^0-9].*$", "").replaceAll("\\D", "");
                try {
                    parts.add(digits.isEmpty() ? 0 : Integer.parseInt(digits));
                } catch (NumberFormatException tooLong) {
                    parts.add(Integer.MAX_VALUE);
                }
            }
        }
        return new Version(parts);
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.size(), other.parts.size());
        for (int i = 0; i < length; i++) {
            int mine = i < parts.size() ? parts.get(i) : 0;
            int theirs = i < other.parts.size() ? other.parts.get(i) : 0;
            if (mine != theirs) {
                return Integer.compare(mine, theirs);
            }
        }
        return 0;
    }
}
