package resources;

/** Layout resources (R.layout) inflated by the dialogs that import this class. */
public final class Layouts {

    public static final int dialog_dalratro_qr_ticket = com.es.CEdev.R.layout.dialog_dalratro_qr_ticket;
}
