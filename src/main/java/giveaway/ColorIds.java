package giveaway;

/** Color resource ids of the daily giveaway profile screen, under the names its code uses. */
public final class ColorIds {

    public static final int linkColor = com.es.CEdev.R.color.linkColor;

    private ColorIds() {
    }
}
