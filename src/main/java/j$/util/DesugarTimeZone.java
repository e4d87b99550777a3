package j$.util;

import java.util.TimeZone;

/**
 * Time zone lookup of the Java library desugaring runtime; hands on to
 * {@link TimeZone#getTimeZone(String)}.
 */
public final class DesugarTimeZone {

    private DesugarTimeZone() {
    }

    public static TimeZone getTimeZone(String id) {
        return TimeZone.getTimeZone(id);
    }
}
