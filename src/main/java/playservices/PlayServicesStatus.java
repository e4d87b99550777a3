package playservices;

import android.content.Context;

import androidx.annotation.NonNull;

public class PlayServicesStatus {
    /**
     * Not cached: every call queries again, unlike the checks in PlayServicesCompat.
     */
    public static int getPlayServicesStatus(@NonNull Context context) {
        return com.google.android.gms.common.b_2.s().i(context);
    }

    public static boolean isUserResolvableError(int status) {
        return com.google.android.gms.common.b_2.s().m(status);
    }
}
