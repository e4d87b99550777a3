package com.es.CEdev.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.es.CEdev.network.ConnectivityChecker;

import java.util.Locale;

/**
 * Applies the user's chosen language to the app and keeps the language and market settings.
 * It also publishes connectivity changes (true when the device goes online, false when it goes
 * offline) on connectivitySubject.
 */
public class LocaleManager {

    private static final String SETTINGS_PREFS = "contractorAssistSetting";
    private static final String KEY_LANGUAGE = "settingLanguage";
    private static final String KEY_MARKET = "settingMarket";
    /** Languages by locale id: 0 English, 1 Spanish, 2 French. */
    private static final String[] LANGUAGES = {"en", "es", "fr"};

    /** Emits the new connection state each time the device goes online or offline. */
    public final rx.subjects.PublishSubject<Boolean> connectivitySubject = rx.subjects.PublishSubject.create();

    private final Context context;
    private boolean watchingConnectivity;
    private Boolean lastConnected;

    public LocaleManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Applies the language (for example "es") to the given context and the application; null or
     * empty keeps the device language.
     */
    public void applyLanguage(String languageCode, Context context) {
        if (languageCode == null || languageCode.isEmpty()) {
            return;
        }
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        updateResources(context, locale);
        updateResources(this.context, locale);
    }

    /**
     * Applies the stored language and starts watching connectivity.
     */
    public void initialize() {
        applyLanguage(settings().getString(KEY_LANGUAGE, null), context);
        watchConnectivity();
    }

    /**
     * Id of the language in use: 0 English, 1 Spanish, 2 French. The stored language wins over the
     * device language; any other language counts as English.
     */
    public int getLocaleId() {
        String language = settings().getString(KEY_LANGUAGE, null);
        if (language == null || language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
        }
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equalsIgnoreCase(language)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The market of this device: its country code, for example "US"; "US" when the device has none.
     */
    public String getMarket() {
        String country = Locale.getDefault().getCountry();
        return country == null || country.isEmpty() ? "US" : country;
    }

    /**
     * Stores the language of the given locale id and the market as the user's settings.
     */
    public void saveDefaults(int localeId, String market) {
        String language = localeId >= 0 && localeId < LANGUAGES.length ? LANGUAGES[localeId] : LANGUAGES[0];
        settings().edit()
                .putString(KEY_LANGUAGE, language)
                .putString(KEY_MARKET, market)
                .apply();
    }

    /**
     * Re-applies the stored language and rebuilds the screen so its texts follow it.
     */
    public void reload(Activity activity) {
        applyLanguage(settings().getString(KEY_LANGUAGE, null), activity);
        activity.recreate();
    }

    /**
     * Re-applies the stored language to the application, for example after the settings screen
     * changed it.
     */
    public void refreshLocale() {
        applyLanguage(settings().getString(KEY_LANGUAGE, null), context);
    }

    /**
     * Connectivity changes for the given screen; watching starts with the first call.
     */
    public rx.subjects.PublishSubject<Boolean> observe(Activity activity) {
        watchConnectivity();
        return connectivitySubject;
    }

    private synchronized void watchConnectivity() {
        if (watchingConnectivity || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        lastConnected = new ConnectivityChecker().isConnected(context);
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                publish(true);
            }

            @Override
            public void onLost(Network network) {
                publish(false);
            }
        });
        watchingConnectivity = true;
    }

    private synchronized void publish(boolean connected) {
        if (lastConnected == null || lastConnected != connected) {
            lastConnected = connected;
            connectivitySubject.onNext(connected);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Context context, Locale locale) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private SharedPreferences settings() {
        return context.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
    }
}
