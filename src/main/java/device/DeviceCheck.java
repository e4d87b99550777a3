package device;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks of what the device offers.
 */
public final class DeviceCheck {

    private DeviceCheck() {
    }

    /**
     * Whether biometric sign-in can be offered: the device has a fingerprint (or face / iris)
     * sensor and a secure lock screen.
     */
    public static boolean isBiometricSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        PackageManager packages = context.getPackageManager();
        boolean sensor = packages.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && (packages.hasSystemFeature(PackageManager.FEATURE_FACE)
                || packages.hasSystemFeature(PackageManager.FEATURE_IRIS)));
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return sensor && keyguard != null && keyguard.isDeviceSecure();
    }
}
