package com.es.CEdev.utils;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import warranty.model.WarrantyResponse;

/**
 * Formatting and conversion helpers shared by the warranty, web view and settings screens: dates
 * and numbers for display, JSON round trips of response objects, tracked store URLs and language
 * names.
 */
public final class DateUtils {

    /** Dates arrive from the services as ISO dates, optionally followed by a time part. */
    private static final String API_DATE_PATTERN = "yyyy-MM-dd";
    /** Dates are shown month first. */
    private static final String DISPLAY_DATE_PATTERN = "MM/dd/yyyy";
    /** Languages the app is translated into, in the order they are offered. */
    private static final String[] SUPPORTED_LANGUAGES = {"en", "es", "fr"};

    private DateUtils() {
    }

    /**
     * Formats a number for display with at most two decimals and no trailing zeros, for example
     * 16.0 gives "16" and 14.25 gives "14.25".
     */
    public static String formatNumber(double value) {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value);
    }

    /**
     * Same as {@link #formatNumber(double)} for boxed numbers; null gives "".
     */
    public static String formatNumber(Number value) {
        return value == null ? "" : formatNumber(value.doubleValue());
    }

    /**
     * Converts a service date ("2019-03-31" or "2019-03-31T10:00:00Z") to the display form
     * "03/31/2019".
     *
     * @throws ParseException when the text does not start with a yyyy-MM-dd date
     */
    public static String formatDate(String apiDate) throws ParseException {
        if (apiDate == null) {
            throw new ParseException("null date", 0);
        }
        String datePart = apiDate.length() > API_DATE_PATTERN.length()
                ? apiDate.substring(0, API_DATE_PATTERN.length())
                : apiDate;
        SimpleDateFormat input = new SimpleDateFormat(API_DATE_PATTERN, Locale.US);
        input.setLenient(false);
        Date date = input.parse(datePart);
        return new SimpleDateFormat(DISPLAY_DATE_PATTERN, Locale.US).format(date);
    }

    /**
     * Serializes any response object to JSON.
     */
    public static String toJson(Object value) {
        return new Gson().toJson(value);
    }

    /**
     * Serializes an object to JSON so it can travel in a Bundle or an event map.
     */
    public static String serialize(Object value) {
        return toJson(value);
    }

    /**
     * Serializes a warranty response to the JSON the result screens read back.
     */
    public static String format(Object response) {
        return toJson(response);
    }

    /**
     * Reads a warranty response back from the JSON written by {@link #serialize(Object)}; null or
     * empty text gives null.
     */
    public static WarrantyResponse parseResponse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, WarrantyResponse.class);
    }

    /**
     * Same as {@link #parseResponse(String)}.
     */
    public static WarrantyResponse parseWarrantyResponse(String json) {
        return parseResponse(json);
    }

    /**
     * Adds the app's tracking parameters to a web URL: the page source, and the account when one
     * is known. When the URL was rewritten (for example through the login page), originalUrl is
     * the page the user asked for and is reported as the tracked target. Parameters already on
     * the URL are kept as they are.
     */
    public static String buildTrackedUrl(String url, String originalUrl, Object accountId, String source) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        if (uri.getQueryParameter("utm_source") == null) {
            builder.appendQueryParameter("utm_source", "contractor_assist");
        }
        if (source != null && !source.isEmpty() && uri.getQueryParameter("utm_campaign") == null) {
            builder.appendQueryParameter("utm_campaign", source);
        }
        if (accountId != null && !String.valueOf(accountId).isEmpty()
                && uri.getQueryParameter("account_id") == null) {
            builder.appendQueryParameter("account_id", String.valueOf(accountId));
        }
        if (originalUrl != null && !originalUrl.isEmpty() && uri.getQueryParameter("utm_content") == null) {
            builder.appendQueryParameter("utm_content", Uri.parse(originalUrl).getPath());
        }
        return builder.build().toString();
    }

    /**
     * Points a store URL at the user's store view. Only when the store experience is enabled and a
     * store code is known is the store parameter added; otherwise the URL is returned unchanged.
     */
    public static String buildStoreUrl(boolean storeEnabled, String url, Object storeId, Object storeCode) {
        if (!storeEnabled || url == null || url.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        boolean changed = false;
        if (storeCode != null && !String.valueOf(storeCode).isEmpty() && uri.getQueryParameter("___store") == null) {
            builder.appendQueryParameter("___store", String.valueOf(storeCode));
            changed = true;
        }
        if (storeCode != null && !String.valueOf(storeCode).isEmpty()
                && storeId != null && !String.valueOf(storeId).isEmpty() && uri.getQueryParameter("store_id") == null) {
            builder.appendQueryParameter("store_id", String.valueOf(storeId));
            changed = true;
        }
        return changed ? builder.build().toString() : url;
    }

    /**
     * Display name of a language code in that language, for example "es" gives "Español". A null
     * or empty code is taken as English.
     */
    public static String getLanguageName(Context context, String languageCode) {
        String code = (languageCode == null || languageCode.isEmpty()) ? SUPPORTED_LANGUAGES[0] : languageCode;
        Locale locale = new Locale(code);
        String name = locale.getDisplayLanguage(locale);
        if (name.isEmpty()) {
            return code;
        }
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /**
     * Language code for a name produced by {@link #getLanguageName(Context, String)}; an unknown
     * name gives English ("en").
     */
    public static String getLanguageCode(Context context, String languageName) {
        if (languageName != null) {
            for (String code : SUPPORTED_LANGUAGES) {
                if (getLanguageName(context, code).equalsIgnoreCase(languageName.trim())) {
                    return code;
                }
            }
        }
        return SUPPORTED_LANGUAGES[0];
    }
}
