package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import subjects.Subject2;

/**
 * Checks and requests the app's runtime permissions. Answers to a request made here are reported
 * on the subjects, once the host activity hands them to {@link #handleResult}.
 */
public class PermissionChecker {

    /** Request code of the permission requests made here. */
    public static final int REQUEST_CODE = 200;

    /** The permission that was granted. */
    public final Subject2<String> grantedEvents = Subject2.create();
    /** The permission that was denied (and may be asked for again). */
    public final Subject2<String> deniedEvents = Subject2.create();
    /** The permission that was denied where the user should be told why it is needed. */
    public final Subject2<String> rationaleEvents = Subject2.create();

    private final Context context;
    private Activity lastRequester;

    public PermissionChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permission from the activity; an already granted one is reported at once. */
    public void requestPermission(Activity activity, String permission) {
        if (hasPermission(permission)) {
            grantedEvents.onNext(permission);
            return;
        }
        lastRequester = activity;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    /** Reports the answers to a request made here; other request codes are ignored. */
    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || permissions == null || grantResults == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedEvents.onNext(permissions[i]);
            } else if (lastRequester != null
                    && ActivityCompat.shouldShowRequestPermissionRationale(lastRequester, permissions[i])) {
                rationaleEvents.onNext(permissions[i]);
            } else {
                deniedEvents.onNext(permissions[i]);
            }
        }
        lastRequester = null;
    }
}
