package com.es.CEdev;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selveno.domain.ApplicationContractorAssistBase;

/**
 * Application level that carries the market the app was configured for.
 */
public class MainApplication extends ApplicationContractorAssistBase {

    private String marketCode;

    /**
     * Configures the application for the given market code. The code is kept for the life of the
     * process and attached to crash reports when crash reporting is running.
     */
    public void configure(String marketCode) {
        this.marketCode = marketCode;
        if (!FirebaseApp.getApps(this).isEmpty()) {
            FirebaseCrashlytics.getInstance().setCustomKey("market", marketCode == null ? "" : marketCode);
        }
    }

    /**
     * Returns the market code last passed to configure, or null.
     */
    protected String getMarketCode() {
        return marketCode;
    }
}
