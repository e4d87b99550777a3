package res;

/** Raw resource ids of the app, under the names its code uses. */
public final class RawIds {

    public static final int notification_sound = com.es.CEdev.R.raw.notification_sound;

    private RawIds() {
    }
}
