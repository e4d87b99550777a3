package android.support.c;

import android.content.Context;

/**
 * MultiDex under its shortened name. Android 5.0 and later load every dex file of the app
 * themselves, so a has nothing to do.
 */
public final class a_2 {

    private a_2() {
    }

    /** install */
    public static void a(Context context) {
    }
}
