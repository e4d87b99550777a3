package giveaway;

/** Layout resources (R.layout) inflated by the screens and view holders that import this class. */
public final class LayoutIds {

    public static final int fragmentDailyGiveawayProfile = com.es.CEdev.R.layout.fragment_daily_giveaway_profile;
}
