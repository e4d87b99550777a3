package com.selveno.presentation.activity.landingpage;

import android.content.Context;

import app.locator.ServiceLocator;
import preferences.AppPreferences;

/**
 * Static access to the stored user flags the landing pages read: the user-validity check and the
 * daily giveaway pop-up state. Everything is kept in AppPreferences.
 */
final class UserPreferences {

    private UserPreferences() {
    }

    private static AppPreferences preferences() {
        return ServiceLocator.get(AppPreferences.class);
    }

    static boolean isShouldCheckIfUserIsValid() {
        return preferences().shouldCheckIfUserIsValid();
    }

    static void setShouldCheckIfUserIsValid(boolean shouldCheck) {
        preferences().setShouldCheckIfUserIsValid(shouldCheck);
    }

    static boolean isDailyGiveawayDontShowFirstTime(Context context) {
        return preferences().isDailyGiveawayDontShowFirstTime(context);
    }

    static void setDailyGiveawayDontShowFirstTime(Context context, boolean dontShow) {
        preferences().setDailyGiveawayDontShowFirstTime(context, dontShow);
    }

    static boolean isDailyGiveawayDontShowInHours(Context context) {
        return preferences().isDailyGiveawayDontShowInHours(context);
    }

    static boolean isDailyGiveawayDontShowUntilNextGame(Context context) {
        return preferences().isDailyGiveawayDontShowUntilNextGame(context);
    }

    /**
     * When the daily giveaway pop-up was last shown, as an API date string.
     */
    static String getDailyGiveawayPopupTimestamp(Context context) {
        return preferences().getDailyGiveAwayPopupTimeStamp(context);
    }

    static void setDailyGiveawayPopupTimestamp(Context context, String timestamp) {
        preferences().setDailyGiveAwayPopupTimeStamp(context, timestamp);
    }

    static String getDailyGiveawayGameId(Context context) {
        return preferences().getDailyGiveAwayGameId(context);
    }
}
