package resources;

/** View ids (R.id) of the dialog layouts used by the screens that import this class; btnHighlightedAction names the shared view btnDialogActionHighlighted, btnRegularAction names the shared view btnDialogAction, tvSubtitle names the shared view tvDialogMessage, tvTitle names the shared view tvDialogTitle. */
public final class ResourceIds {

    public static final int btnHighlightedAction = com.es.CEdev.R.id.btnDialogActionHighlighted;
    public static final int btnRegularAction = com.es.CEdev.R.id.btnDialogAction;
    public static final int qr_code = com.es.CEdev.R.id.qr_code;
    public static final int tv_po_number_dalratro_qr_ticket = com.es.CEdev.R.id.tv_po_number_dalratro_qr_ticket;
    public static final int tvSubtitle = com.es.CEdev.R.id.tvDialogMessage;
    public static final int tvTitle = com.es.CEdev.R.id.tvDialogTitle;
}
