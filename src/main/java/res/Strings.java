package res;

/** String resource ids of the app, under the names its code uses. */
public final class Strings {

    public static final int AUTH0_AUDIENCE = com.es.CEdev.R.string.AUTH0_AUDIENCE;
    public static final int ERROR = com.es.CEdev.R.string.ERROR;
    public static final int navigate_up_description = com.es.CEdev.R.string.navigate_up_description;
    public static final int RELOAD = com.es.CEdev.R.string.RELOAD;
    public static final int request_video_chat_title = com.es.CEdev.R.string.request_video_chat_title;

    private Strings() {
    }
}
