package com.es.CEdev.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;

import com.es.CE.R;
import com.es.CEdev.MainApplication;
import com.selveno.presentation.activity.landingpage.HomePageActivity;
import config.AppConstants;
import landing.LandingType;
import analytics.Analytics;
import com.es.CEdev.managers.ConfigService;
import com.es.CEdev.managers.LocaleManager;
import com.es.CEdev.managers.ProgressIndicator;
import com.es.CEdev.managers.SessionHandler;
import com.es.CEdev.managers.SyncService;
import com.es.CEdev.utils.AppServices;
import app.contractor.web.AppUtils;
import com.es.CEdev.utils.StartupHelper;

import java.util.Map;

/**
 * Entry screen. It applies the stored language, registers the app services, then after one second
 * moves on to the upgrade, home or onboarding page.
 */
public class SplashActivity extends AppCompatActivity {

    private Activity activity;

    private LocaleManager localeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup Locale
        localeManager = AppServices.getInstance().getLocaleManager(this);

        Map<String, String> settingsMap = AppServices.getInstance().getStorage().getSettings(this);
        String locale = (String) settingsMap.get("settingLanguage");

        // Applied before setContentView(), so the splash layout is inflated after the language
        // change.
        localeManager.applyLanguage(locale, this.getBaseContext());

        setContentView(R.layout.activity_splash);
        activity = this;

        AppServices.getInstance().register(new ConfigService(this));
        AppServices.getInstance().getLogger(this).log("SplashActivity", 'v', "Splash Activity started");
        // All services are registered before the delayed navigation runs, and that navigation uses
        // the progress indicator.
        AppServices.getInstance().register(new ProgressIndicator(this));
        AppServices.getInstance().register(new Analytics(this));
        AppServices.getInstance().register(new StartupHelper(this));
        AppServices.getInstance().register(new SyncService(this));

        // Navigate on unless navigation is to be skipped once; the flag is reset afterwards.
        if(!AppServices.getInstance().skipSplashNavigation){
            navigateAfterDelay();
        } else {
            AppServices.getInstance().skipSplashNavigation = false;
        }

        localeManager.initialize();
        initApplication();
    }

    /**
     * Initializes the application by passing the configured market code
     * to it when the configuration requires that.
     */
    public void initApplication(){

        // Set the default settings required
        String config = AppServices.getInstance().getAppConfig(this).getMarketCode();

        // The market code is always read, but it is passed on only when shouldConfigure() is true.
        if(AppConstants.shouldConfigure(this)) {
            MainApplication application = (MainApplication) getApplication();
            application.configure(config);
        }
    }

    /**
     * This method will help ensure default settings for locale manger
     * and other such services are instantiated prior to any other transaction executing
     * against an operation inside the app that require these settings
     */
    private void saveDefaultSettings() {
        // Load Settings
        Map<String, String> settings = AppServices.getInstance().getStorage().getSettings(this);

        // The locale id is passed on as a decimal string, for example 3 becomes "3".
        int currentLocale = localeManager.getLocaleId();
        String locale = String.valueOf(currentLocale);

        com.b.a.a_2.a(locale);

        boolean defaultsWereApplied = false;

        // Defaults are applied when neither a language nor a market has been set.
        if(settings == null || ((settings.get("settingLanguage") == null) &&
                (settings.get("settingMarket") == null)) ) {
            defaultsWereApplied = true;
        }

        if(defaultsWereApplied) {
            // identify the current market for this device.
            String market = localeManager.getMarket();
            // Saves the current locale id together with the detected market.
            localeManager.saveDefaults(currentLocale, market);
        }

    }

    /**
     * This method will navigate the user to the next page after a one second delay
     */
    private void navigateAfterDelay() {
        // Handler() binds to the looper of the calling thread. onCreate() runs on the main thread,
        // so the Runnable runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> profile = AppServices.getInstance().getStorage().getUserProfile(getApplicationContext());
                SessionHandler session = AppServices.getInstance().getSessionHandler(getApplicationContext());

                Pair createState = AppUtils.getUpgradeState(getApplicationContext());

                // If there is a user_id transition user to the upgrade or home page, else to onboarding.
                if(profile != null && profile.containsKey("user_id")){
                    // createState.first selects the upgrade page. createState.second only adds a
                    // locale reload on the home path.
                    if(((Boolean) createState.first)){
                        AppServices.getInstance().getProgressIndicator((Context) activity).dismiss();
                        AppServices.getInstance().getProgressIndicator((Context) activity).reset();
                        saveDefaultSettings();

                        Intent i = new Intent(getBaseContext(), UpgradeActivity.class);
                        startActivity(i);
                        session.complete();
                    } else {
                        if ((Boolean) createState.second) {
                            AppServices.getInstance().getLocaleManager(activity).reload(activity);
                        }
                        AppServices.getInstance().getProgressIndicator((Context) activity).reset();
                        saveDefaultSettings();

                        Intent i = new Intent(getBaseContext(), HomePageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("landingTypeKey", LandingType.HOME);
                        // CLEAR_TOP reuses an existing HomePageActivity and removes the activities
                        // above it.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The landing type travels inside a nested bundle stored under bundleKey.
                        i.putExtra("bundleKey", bundle);
                        startActivity(i);
                    }
                } else {
                    AppServices.getInstance().getProgressIndicator((Context) activity).reset();

                    Intent i = new Intent(getBaseContext(), OnboardActivity.class);
                    startActivity(i);
                    session.complete();
                }
            }
        }, 1000);
    }

    /**
     * Refreshes the locale on resume when a market code is set,
     * for example when returning from the settings page.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String marketName = AppServices.getInstance().getAppConfig(this).getMarketCode();

        // "0" counts as no market, the same as null.
        if (marketName != null && !marketName.equals("0")) {
            AppServices.getInstance().getLocaleManager(this).refreshLocale();
        }
    }
}
