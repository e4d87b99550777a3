package com.es.CEdev.utils;

import android.content.Context;
import android.graphics.Typeface;

import app.contractor.web.FontLoader;

/**
 * Typeface used by the scanner screen's labels and buttons: the app's regular font.
 */
public final class FontProvider {

    private FontProvider() {
    }

    public static Typeface getTypeface(Context context) {
        return FontLoader.getRegularFont(context);
    }
}
