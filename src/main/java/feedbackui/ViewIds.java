package feedbackui;

/** View ids (R.id) looked up by the screens and view holders that import this class. */
public final class ViewIds {

    public static final int close_button = com.es.CEdev.R.id.close_button;
    public static final int send_feedback_button = com.es.CEdev.R.id.send_feedback_button;
}
