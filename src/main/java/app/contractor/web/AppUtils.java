package app.contractor.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import analytics.Analytics;
import app.locator.ServiceLocator;
import com.es.CEdev.R;
import com.selveno.domain.models.claims.ClaimsItem;
import logging.Logger;

/**
 * Small helpers shared by the screens: colours, dates, prices, query strings, paging and
 * analytics shortcuts. Most hand on to {@link Utility}, which keeps the implementations.
 */
public final class AppUtils {

    private AppUtils() {
    }

    // region Views and resources

    /** Density-independent pixels in pixels for this screen. */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void fadeIn(View view) {
        Utility.fadeIn(view);
    }

    /** Sizes the view to the screen width at the given width:height ratio. */
    public static void fitViewToScreen(Activity activity, View view, int widthInRatio, int heightInRatio) {
        Utility.fitViewToScreen(activity, view, widthInRatio, heightInRatio);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int getColorCompat(Context context, int colorRes) {
        return Utility.getColorCompat(context, colorRes);
    }

    /** The drawable tinted in the toolbar's icon colour, for menu items. */
    public static Drawable tintIcon(Context context, int drawableRes) {
        Drawable icon = Utility.getDrawableCompat(context, drawableRes);
        if (icon != null) {
            icon = icon.mutate();
            Utility.tintDrawable(context, icon, android.R.color.white);
        }
        return icon;
    }

    /** Shows HTML text in the view. */
    public static void setHtmlText(TextView textView, String html) {
        Utility.setHtmlText(textView, html);
    }

    /** The locale the app's texts are formatted in. */
    public static Locale getLocale2(Context context) {
        return Utility.resolveLocale(context);
    }

    /** The message of the dialog shown when no AHRI match was found. */
    public static String getAhriNoMatchMessage(Context context) {
        return context.getString(R.string.error_ahri_popup_message);
    }

    // endregion

    // region Dates, prices, versions

    public static String formatApiCalendar(Context context, Calendar calendar) {
        return Utility.formatApiCalendar(context, calendar);
    }

    public static String formatApiDate(Context context, String apiDate) {
        return Utility.formatApiDate(context, apiDate);
    }

    public static Calendar parseApiCalendar(Context context, String apiDate) {
        return Utility.parseApiCalendar(context, apiDate);
    }

    public static Calendar getDefaultCalendar(Context context) {
        return Utility.getDefaultCalendar(context);
    }

    public static long hoursBetween(Calendar start, Calendar end) {
        return Utility.hoursBetween(start, end);
    }

    public static String formatPrice(double price) {
        return Utility.formatPrice(price);
    }

    /** The version shown to the user: the debug override when set, else the installed one. */
    public static String getVersionOrFallback(Context context) {
        return Utility.getVersionOrFallback(context);
    }

    /** (whether the upgrade screen is due, whether the user info was updated). */
    public static Pair<Boolean, Boolean> getUpgradeState(Context context) {
        return Utility.checkVersionUpdate(context);
    }

    // endregion

    // region Text, lists and query strings

    public static boolean isValidEmail(String email) {
        return Utility.isValidEmail(email);
    }

    public static boolean isPdfFileName(String fileName) {
        return Utility.isPdfFileName(fileName);
    }

    public static String stripPipeSuffix(String sku) {
        return Utility.stripPipeSuffix(sku);
    }

    /** The bounds (min, max) of the efficiency range picked in the spinner. */
    public static Pair<Integer, Integer> getPairForSpinner(Spinner spinner) {
        return Utility.getPairForSpinner(spinner);
    }

    /** The bounds (min, max) of the capacity range picked in the spinner. */
    public static Pair<Integer, Integer> getRangeForSpinner(Spinner spinner) {
        return Utility.getRangeForSpinner(spinner);
    }

    /** The ids of one page of results (pages of 15), or null when none are left. */
    public static String[] getPage(int page, String[] ids) {
        return Utility.pageOf(page, ids);
    }

    /** Claims ordered into their status groups. */
    public static List<ClaimsItem> groupClaimsByStatus(List<ClaimsItem> items) {
        return Utility.groupClaimsByStatus(items);
    }

    /** The query parameters of a URL, by name. */
    public static HashMap<String, String> parseQueryParams(String url) {
        return Utility.parseQueryParams(url);
    }

    public static HashMap<String, String> parseQueryParameters(String url) {
        return Utility.parseQueryParams(url);
    }

    public static HashMap<String, String> getQueryParams(String url) {
        return Utility.parseQueryParams(url);
    }

    // endregion

    // region Navigation, logging, analytics

    /** Opens the URL in the browser and records where it was opened from. */
    public static void openUrlInBrowser(Context context, String url, String source) {
        Utility.openUrlInBrowser(context, url, source);
    }

    /** Opens an app screen by name; "signIn" opens the account (sign-in) screen. */
    public static void navigateTo(Activity activity, String destination) {
        if ("signIn".equalsIgnoreCase(destination)) {
            NavigationHelper.openAccount(activity);
        } else {
            ServiceLocator.get(Logger.class).log("AppUtils", 'w', "navigateTo: unknown destination " + destination);
        }
    }

    public static void logError(String message) {
        Utility.logError(message);
    }

    /** Records an event raised from the activity. */
    public static void logAnalyticsEvent(Activity activity, String event) {
        Analytics.logEvent(event);
    }

    /** Records an event raised from the activity. */
    public static void trackEvent(Activity activity, String event) {
        Analytics.logEvent(event);
    }

    // endregion
}
