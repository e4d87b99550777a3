package res;

/** Dimension resource ids of the app, under the names its code uses. */
public final class DimenIds {

    public static final int dropdown_item_text_size = com.es.CEdev.R.dimen.dropdown_item_text_size;
    public static final int dropdown_text_size = com.es.CEdev.R.dimen.dropdown_text_size;
    public static final int listItemPadding = com.es.CEdev.R.dimen.listItemPadding;
    public static final int listItemTextSize = com.es.CEdev.R.dimen.listItemTextSize;

    private DimenIds() {
    }
}
