package feedbackui;

/** Layout resources (R.layout) inflated by the screens and view holders that import this class. */
public final class LayoutIds {

    public static final int dialog_send_feedback = com.es.CEdev.R.layout.dialog_send_feedback;
}
