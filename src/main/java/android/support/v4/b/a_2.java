package android.support.v4.b;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * ContextCompat under its old shortened name; a hands on to
 * {@link ContextCompat#getDrawable(Context, int)}.
 */
public final class a_2 {

    private a_2() {
    }

    /** getDrawable */
    public static Drawable a(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
