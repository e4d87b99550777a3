package com.es.CEdev.utils;

import android.content.Context;
import android.content.SharedPreferences;

import config.AppConstants;

/**
 * Brand and market configuration of the running app, as the old screens read it: the brand codes
 * and store address as static values, the market and price-cache period per instance.
 */
public class AppConfig {

    /** Brand code of this build, for example "CE". */
    public static String brand = AppConstants.brand;
    /** Same brand code; kept under both names the screens use. */
    public static String BRAND = AppConstants.brandCode;
    /** Base address of the web store. */
    public static String storeUrl = AppConstants.shopUrl;

    /** How long fetched prices stay valid, in minutes. */
    private static final long PRICE_CACHE_PERIOD_MINUTES = 15L;

    private final Context context;

    /**
     * Also refreshes the static values, since the store address is only known once the
     * environment has been configured.
     */
    public AppConfig(Context context) {
        this.context = context.getApplicationContext();
        brand = AppConstants.brand;
        BRAND = AppConstants.brandCode;
        if (AppConstants.shopUrl != null) {
            storeUrl = AppConstants.shopUrl;
        }
    }

    /**
     * The market the user chose in settings ("settingMarket"), or null when none was chosen.
     */
    public String getMarketCode() {
        SharedPreferences prefs = context.getSharedPreferences("contractorAssistSetting", Context.MODE_PRIVATE);
        return prefs.getString("settingMarket", null);
    }

    /**
     * How long fetched prices may be reused, in minutes.
     */
    public Long getPriceCachePeriod() {
        return PRICE_CACHE_PERIOD_MINUTES;
    }
}
