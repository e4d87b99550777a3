package app.contractor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import logging.Logger;

/**
 * The device's flashlight (the camera's torch) and whether the app switched it on. The state is
 * readable under the names the screens use (enabled, flashlightOn, flag); all three always agree.
 */
public class FlagStore {

    private static final String TAG = "FlagStore";

    /** Whether the app has the torch switched on. */
    public boolean enabled;
    public boolean flashlightOn;
    public boolean flag;

    private final Context context;
    private final Logger logger;

    public FlagStore(Context context, Logger logger) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.logger = logger;
    }

    /** Whether the device has a torch the app can switch. */
    public boolean isAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return false;
        }
        return torchCameraId() != null;
    }

    public boolean hasFlashlight() {
        return isAvailable();
    }

    public boolean isSupported() {
        return isAvailable();
    }

    public boolean isFlashlightAvailable() {
        return isAvailable();
    }

    /** Switches the torch on or off; without a torch nothing changes. */
    public void setEnabled(Context caller, boolean on) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        CameraManager manager = (CameraManager) (caller != null ? caller : context).getSystemService(Context.CAMERA_SERVICE);
        String cameraId = torchCameraId();
        if (manager == null || cameraId == null) {
            logger.log(TAG, 'w', "No torch to switch");
            return;
        }
        try {
            manager.setTorchMode(cameraId, on);
            enabled = on;
            flashlightOn = on;
            flag = on;
        } catch (CameraAccessException | RuntimeException failed) {
            logger.log(TAG, 'e', "Torch could not be switched: " + failed.getMessage());
        }
    }

    public void setFlashlight(Context caller, boolean on) {
        setEnabled(caller, on);
    }

    public void setFlashLight(Context caller, boolean on) {
        setEnabled(caller, on);
    }

    public void setFlag(Context caller, boolean on) {
        setEnabled(caller, on);
    }

    /** The id of a camera with a flash unit, or null. */
    private String torchCameraId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            for (String id : manager.getCameraIdList()) {
                Boolean hasFlash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(hasFlash)) {
                    return id;
                }
            }
        } catch (CameraAccessException | RuntimeException failed) {
            logger.log(TAG, 'e', "Cameras could not be listed: " + failed.getMessage());
        }
        return null;
    }
}
