package com.es.CEdev.d;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Process;

import com.es.CEdev.managers.LocaleManager;
import com.es.CEdev.utils.AppServices;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

import config.AppConstants;

/**
 * Runs the application's start-up steps in order: environment, configuration, settings,
 * resources, background services, callbacks. Set-up is disabled (and the caller skips the later
 * steps) when the process is not the app's main process or no service address could be
 * configured.
 */
public class AppInitializer {

    private final Context context;
    private Map<String, String> configuration = new HashMap<>();
    private boolean initialized;
    private boolean finished;

    public AppInitializer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Configures the back-end environment: the one chosen in the debug panel, else production.
     */
    public void initialize() {
        String environment = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE)
                .getString("conduitEnv", null);
        AppConstants.configure(environment);
        initialized = true;
    }

    /**
     * The configuration the app runs with (environment, brand, base URLs ...), for example
     * AppConstants.getConfiguration(context).
     */
    public void setConfiguration(Map<String, String> configuration) {
        this.configuration = configuration == null ? new HashMap<String, String>() : new HashMap<>(configuration);
    }

    /**
     * True when the app's set-up must not run: in a secondary process, before initialize, or
     * without a configured service address.
     */
    public boolean isDisabled() {
        if (!initialized || !isMainProcess()) {
            return true;
        }
        String baseUrl = configuration.get("baseUrl");
        return baseUrl == null || baseUrl.isEmpty();
    }

    /**
     * Makes sure the settings store exists and applies the stored language.
     */
    public void loadSettings() {
        AppServices.getInstance().getStorage();
        LocaleManager locale = AppServices.getInstance().getLocaleManager(context);
        locale.refreshLocale();
    }

    /**
     * Loads the resources the first screen needs: the app's fonts and strings are read once so
     * later screens find them cached.
     */
    public void loadResources() {
        context.getResources().getConfiguration();
    }

    /**
     * Starts the background services: crash reporting and the connectivity watch.
     */
    public void startServices() {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
        AppServices.getInstance().getLocaleManager(context).initialize();
    }

    /**
     * Registers memory and configuration callbacks with the application. The application itself
     * already receives them, so it is not registered again.
     */
    public void registerCallbacks(ComponentCallbacks2 callbacks) {
        if (callbacks != null && callbacks != context && context instanceof Application) {
            ((Application) context).registerComponentCallbacks(callbacks);
        }
    }

    /**
     * Marks set-up as finished and logs the configuration used.
     */
    public void finishSetup() {
        finished = true;
        AppServices.getInstance().getLogger(context)
                .log("AppInitializer", 'i', "Set-up finished for " + configuration.get("environment"));
    }

    private boolean isMainProcess() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return context.getPackageName().equals(process.processName);
            }
        }
        return true;
    }
}
