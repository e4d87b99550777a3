package app.res;

/** Drawable resource ids of the stock, branch and product list screens, under the names its code uses. */
public final class DrawableIds {

    public static final int avatarBackground = com.es.CEdev.R.drawable.avatar_background;
    public static final int avatarPlaceholder = com.es.CEdev.R.drawable.avatar_placeholder;
    public static final int bannerIcon = com.es.CEdev.R.drawable.banner_icon;
    public static final int replenishmentIcon = com.es.CEdev.R.drawable.replenishment_icon;
    public static final int stockListIcon = com.es.CEdev.R.drawable.stock_list_icon;

    private DrawableIds() {
    }
}
