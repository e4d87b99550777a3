/*
 * Static helpers that load typefaces from font files in the app's assets by file name; getBoldFont
 * and getBoldFontDefault read the same file, and a missing asset makes createFromAsset throw.
 */
package app.contractor.web;

import android.content.Context;
import android.graphics.Typeface;

public abstract class FontLoader {
    public static Typeface getBoldFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
    }

    public static Typeface getMediumFont(Context context) {
       return Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
    }
    public static Typeface getBoldFontDefault(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
    }
    public static Typeface getRegularFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }
}
