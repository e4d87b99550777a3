package com.es.CEdev.utils;

import android.content.Context;
import android.widget.Toast;

import com.es.CEdev.R;

import retrofit2.HttpException;

/**
 * Classifies request failures and tells the user about missing connectivity.
 */
public class ErrorUtils {

    private final Context context;

    public ErrorUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * True when the failure is an HTTP 401 or 403 answer, that is the credentials were refused.
     * Wrapped causes are examined too.
     */
    public static boolean isUnauthorized(Throwable error) {
        Throwable current = error;
        int depth = 0;
        while (current != null && depth < 8) {
            if (current instanceof HttpException) {
                int code = ((HttpException) current).code();
                return code == 401 || code == 403;
            }
            current = current.getCause();
            depth++;
        }
        return false;
    }

    /**
     * Tells the user that the network cannot be reached.
     */
    public void showNoConnection() {
        Toast.makeText(context,
                context.getString(R.string.pop_up_network_not_reachable_description_simple_description),
                Toast.LENGTH_LONG).show();
    }
}
