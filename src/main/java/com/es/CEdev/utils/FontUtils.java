package com.es.CEdev.utils;

import android.content.Context;
import android.graphics.Typeface;

import app.contractor.web.FontLoader;

/**
 * Default typeface of the onboarding and upgrade screens: the app's regular font.
 */
public final class FontUtils {

    private FontUtils() {
    }

    public static Typeface getDefaultTypeface(Context context) {
        return FontLoader.getRegularFont(context);
    }
}
