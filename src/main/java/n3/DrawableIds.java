package n3;

/** Drawable resource ids of the scan, branch, calculator and claim list screens, under the names its code uses. */
public final class DrawableIds {

    public static final int banner_icon = com.es.CEdev.R.drawable.banner_icon;
    public static final int filterIcon = com.es.CEdev.R.drawable.filter_icon;
    public static final int ic_close = com.es.CEdev.R.drawable.ic_close;
    public static final int over_limit_background = com.es.CEdev.R.drawable.over_limit_background;
    public static final int pin_active = com.es.CEdev.R.drawable.pin_active;
    public static final int pin_inactive = com.es.CEdev.R.drawable.pin_inactive;

    private DrawableIds() {
    }
}
