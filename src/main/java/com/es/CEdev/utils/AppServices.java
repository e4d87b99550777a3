package com.es.CEdev.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.controllers.BranchController;
import com.es.CEdev.d.AppInitializer;
import com.es.CEdev.d.DataManager;
import com.es.CEdev.managers.AhriRequestManager;
import com.es.CEdev.managers.BranchManager;
import com.es.CEdev.managers.CartManager;
import com.es.CEdev.managers.ConfigService;
import com.es.CEdev.managers.LocaleManager;
import com.es.CEdev.managers.PartsListStore;
import com.es.CEdev.managers.ProgressIndicator;
import com.es.CEdev.managers.SessionHandler;
import com.es.CEdev.managers.SyncService;
import com.es.CEdev.services.ClaimsService;
import com.es.CEdev.services.GiveawayService;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import analytics.Analytics;
import app.contractor.web.ImageLoader;
import app.contractor.web.LocationProvider;
import app.locator.ServiceLocator;
import app.session.UserSession;
import config.AppConstants;
import logging.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observer;

/**
 * Service registry of the older screens. Services are kept one per class: an instance handed to
 * {@link #register(Object)} replaces any earlier one, and a getter without a registered instance
 * creates one on first use from the application context. Services that the newer code keeps in
 * the Koin container (logger, location, user session) are taken from there.
 */
public class AppServices {

    private static AppServices instance;

    /** Set to skip the splash screen's automatic navigation once; the splash resets it. */
    public boolean skipSplashNavigation;

    /** Set when the app was opened from a push notification. */
    public boolean notificationOpened;

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    /** The application context, known once any getter taking a context has been called. */
    private Context appContext;

    private AppServices() {
    }

    public static synchronized AppServices getInstance() {
        if (instance == null) {
            instance = new AppServices();
        }
        return instance;
    }

    /**
     * Registers a service under its own class, replacing an earlier instance of that class. Null
     * is ignored.
     */
    public void register(Object service) {
        if (service != null) {
            services.put(service.getClass(), service);
        }
    }

    private <T> T find(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            for (Object candidate : services.values()) {
                if (type.isInstance(candidate)) {
                    service = candidate;
                    break;
                }
            }
        }
        return type.cast(service);
    }

    private interface Factory<T> {
        T create(Context appContext);
    }

    private synchronized <T> T obtain(Class<T> type, Context context, Factory<T> factory) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        T service = find(type);
        if (service == null) {
            if (appContext == null) {
                throw new IllegalStateException(type.getSimpleName() + " needs a context to be created");
            }
            service = factory.create(appContext);
            services.put(type, service);
        }
        return service;
    }

    // region app lifecycle

    public AppInitializer getAppInitializer(Context context) {
        return obtain(AppInitializer.class, context, AppInitializer::new);
    }

    /** Holder of the signed-in customer's account: refresh(), getCustomerId(). */
    public DataManager getAccountManager(Context context) {
        return obtain(DataManager.class, context, DataManager::new);
    }

    /** Cached user data that is cleared when the user changes. */
    public DataManager getCacheManager(Context context) {
        return getAccountManager(context);
    }

    /** Sends user feedback to the app's back end. */
    public DataManager getFeedbackService(Context context) {
        return getAccountManager(context);
    }

    /** Onboarding progress of the user: start, user id, completion. */
    public StartupHelper getOnboardingTracker(Activity activity) {
        return obtain(StartupHelper.class, activity, StartupHelper::new);
    }

    /** Tracks the activity that hosts the visible fragments. */
    public SessionTracker getFragmentTracker(Activity activity) {
        SessionTracker tracker = find(SessionTracker.class);
        if (tracker == null) {
            tracker = new SessionTracker(activity);
            services.put(SessionTracker.class, tracker);
        }
        return tracker;
    }

    public SyncService getDataSync(Activity activity) {
        return obtain(SyncService.class, activity, SyncService::new);
    }

    // endregion

    // region session and settings

    public SessionHandler getSessionHandler(Context context) {
        return obtain(SessionHandler.class, context, SessionHandler::new);
    }

    /** The user's session values ("my_branch_id" ...), sign-in state and current activity. */
    public SessionHandler getUserPreferences(Context context) {
        return getSessionHandler(context);
    }

    /**
     * Same as {@link #getUserPreferences(Context)}.
     */
    public SessionHandler getUserPreferences() {
        return requireRegistered(SessionHandler.class, SessionHandler::new);
    }

    public SessionHandler getUserSettings(Context context) {
        return getSessionHandler(context);
    }

    /** App-wide state: connectivity, pricing, the selected branch, a pending message. */
    public SessionHandler getAppState(Context context) {
        return getSessionHandler(context);
    }

    /** Sign-in state. */
    public SessionHandler getPreferences() {
        return requireRegistered(SessionHandler.class, SessionHandler::new);
    }

    /** Stored app settings and user profile. */
    public ConfigService getStorage() {
        return requireRegistered(ConfigService.class, ConfigService::new);
    }

    /** Same as {@link #getStorage()}. */
    public ConfigService getSettingsManager() {
        return requireRegistered(ConfigService.class, ConfigService::new);
    }

    public AppConfig getAppConfig(Context context) {
        return obtain(AppConfig.class, context, AppConfig::new);
    }

    /** The scanner's settings. */
    public synchronized AppSettings getSettings() {
        AppSettings settings = find(AppSettings.class);
        if (settings == null) {
            settings = new AppSettings();
            services.put(AppSettings.class, settings);
        }
        return settings;
    }

    public LocaleManager getLocaleManager(Context context) {
        return obtain(LocaleManager.class, context, LocaleManager::new);
    }

    /** Connectivity events; they are published by the locale manager. */
    public LocaleManager getConnectivityMonitor() {
        return requireRegistered(LocaleManager.class, LocaleManager::new);
    }

    /**
     * Getters without a context use the application context remembered from earlier calls.
     */
    private <T> T requireRegistered(Class<T> type, Factory<T> factory) {
        return obtain(type, null, factory);
    }

    // endregion

    // region shared services of the newer code

    public Logger getLogger(Context context) {
        Logger logger = find(Logger.class);
        if (logger == null) {
            logger = fromContainer(Logger.class);
            if (logger == null) {
                logger = new Logger(context);
            }
            services.put(Logger.class, logger);
        }
        return logger;
    }

    /**
     * The registered analytics, else the one in the Koin container; null while neither exists.
     */
    public Analytics getAnalytics(Context context) {
        Analytics analytics = find(Analytics.class);
        return analytics != null ? analytics : fromContainer(Analytics.class);
    }

    public LocationProvider getLocationProvider(Context context) {
        return ServiceLocator.get(LocationProvider.class);
    }

    public LocationProvider getLocationService(Context context) {
        return getLocationProvider(context);
    }

    public LocationProvider getLocationTracker(Context context) {
        return getLocationProvider(context);
    }

    public UserSession getUserSession(Context context) {
        return ServiceLocator.get(UserSession.class);
    }

    public ImageLoader getImageLoader(Context context) {
        ImageLoader loader = find(ImageLoader.class);
        if (loader == null) {
            loader = fromContainer(ImageLoader.class);
            if (loader == null) {
                loader = new ImageLoader(context.getApplicationContext());
            }
            services.put(ImageLoader.class, loader);
        }
        return loader;
    }

    private static <T> T fromContainer(Class<T> type) {
        try {
            return ServiceLocator.get(type);
        } catch (RuntimeException notDeclared) {
            return null;
        }
    }

    // endregion

    // region progress

    /** The registered progress indicator, or a new one for the context. */
    public ProgressIndicator getProgressIndicator(Context context) {
        ProgressIndicator indicator = find(ProgressIndicator.class);
        if (indicator == null) {
            indicator = new ProgressIndicator(context);
            services.put(ProgressIndicator.class, indicator);
        }
        return indicator;
    }

    public void setProgressIndicator(ProgressIndicator indicator) {
        register(indicator);
    }

    public ProgressIndicator getProgressManager(Activity activity) {
        ProgressIndicator indicator = find(ProgressIndicator.class);
        if (indicator == null) {
            if (activity == null) {
                throw new IllegalStateException("No progress indicator and no activity to create one");
            }
            indicator = getProgressIndicator(activity);
        }
        return indicator;
    }

    public ProgressIndicator getProgressDialog(Activity activity) {
        return getProgressManager(activity);
    }

    /** The loading indicator of web pages, reset when a web screen closes. */
    public ProgressIndicator getWebViewManager(Context context) {
        return getProgressIndicator(context);
    }

    // endregion

    // region products, search and branches

    public CartManager getCartManager(Context context) {
        return obtain(CartManager.class, context, CartManager::new);
    }

    /** Product related fetches (parts lists, documents) of the product screens. */
    public CartManager getProductEventManager(Context context) {
        return getCartManager(context);
    }

    public AhriRequestManager getAhriRequestManager(Context context) {
        return obtain(AhriRequestManager.class, context, AhriRequestManager::new);
    }

    /** Keeps AHRI results for the filter screen. */
    public AhriRequestManager getFilterStore() {
        return requireRegistered(AhriRequestManager.class, AhriRequestManager::new);
    }

    /** Applies the filters chosen on the filter screen; same object as the filter store. */
    public AhriRequestManager getFilterService() {
        return requireRegistered(AhriRequestManager.class, AhriRequestManager::new);
    }

    public PartsListStore getPartsListStore(Context context) {
        return obtain(PartsListStore.class, context, PartsListStore::new);
    }

    public BranchController getBranchController(Context context) {
        return obtain(BranchController.class, context, BranchController::new);
    }

    public BranchManager getBranchManager(Activity activity) {
        return obtain(BranchManager.class, activity, BranchManager::new);
    }

    /**
     * The menu of the given screen; only the old screens (BaseActivity) have one.
     */
    public BaseActivity getMenuHandler(Activity activity) {
        if (!(activity instanceof BaseActivity)) {
            throw new IllegalArgumentException("Only screens based on BaseActivity have a menu handler");
        }
        return (BaseActivity) activity;
    }

    public ErrorUtils getNetworkErrorHandler(Context context) {
        return obtain(ErrorUtils.class, context, ErrorUtils::new);
    }

    public GiveawayService getGiveawayService(Context context) {
        return obtain(GiveawayService.class, context, GiveawayService::new);
    }

    public ClaimsService getClaimsService(Context context) {
        return obtain(ClaimsService.class, context, ClaimsService::new);
    }

    // endregion

    /**
     * JSON requests of the older services against the app's back end (AppConstants.BASE_URL).
     * Calls run on OkHttp's threads; results and failures are delivered on the main thread.
     */
    public static final class Http {

        private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final OkHttpClient client;
        private final Gson gson = new Gson();

        public Http(Context context) {
            this.client = new OkHttpClient.Builder()
                    .addInterceptor(new ApiInterceptor(context))
                    .build();
        }

        /**
         * Builds the address of a back-end path with query parameters; array values become
         * repeated parameters and null values are left out.
         *
         * @throws IllegalStateException while the back-end address is not configured
         */
        public HttpUrl url(String path, Map<String, ?> query) {
            String base = AppConstants.BASE_URL;
            HttpUrl baseUrl = base == null ? null : HttpUrl.parse(base);
            if (baseUrl == null) {
                throw new IllegalStateException("The service address is not configured");
            }
            HttpUrl.Builder builder = baseUrl.newBuilder();
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    builder.addPathSegment(segment);
                }
            }
            if (query != null) {
                for (Map.Entry<String, ?> entry : query.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Object[]) {
                        for (Object item : (Object[]) value) {
                            if (item != null) {
                                builder.addQueryParameter(entry.getKey(), String.valueOf(item));
                            }
                        }
                    } else if (value != null) {
                        builder.addQueryParameter(entry.getKey(), String.valueOf(value));
                    }
                }
            }
            return builder.build();
        }

        /** GETs path and parses the JSON answer as type. */
        public <T> void get(String path, Map<String, ?> query, Type type,
                            Observer<? super T> results, Observer<? super Throwable> errors) {
            get(path, query, type, results, errors, null, null);
        }

        /** GETs path with one extra header (left out when its value is null). */
        public <T> void get(String path, Map<String, ?> query, Type type,
                            Observer<? super T> results, Observer<? super Throwable> errors,
                            String headerName, String headerValue) {
            Request request;
            try {
                Request.Builder builder = new Request.Builder().url(url(path, query)).get();
                if (headerName != null && headerValue != null) {
                    builder.header(headerName, headerValue);
                }
                request = builder.build();
            } catch (RuntimeException e) {
                deliverError(errors, e);
                return;
            }
            execute(request, type, results, errors);
        }

        /** POSTs body as JSON to path and parses the JSON answer as type. */
        public <T> void post(String path, Map<String, ?> query, Object body, Type type,
                             Observer<? super T> results, Observer<? super Throwable> errors) {
            Request request;
            try {
                request = new Request.Builder()
                        .url(url(path, query))
                        .post(RequestBody.create(gson.toJson(body), JSON))
                        .build();
            } catch (RuntimeException e) {
                deliverError(errors, e);
                return;
            }
            execute(request, type, results, errors);
        }

        private <T> void execute(Request request, final Type type,
                                 final Observer<? super T> results, final Observer<? super Throwable> errors) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverError(errors, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            deliverError(errors, new retrofit2.HttpException(
                                    retrofit2.Response.error(response.code(),
                                            ResponseBody.create(body == null ? "" : body.string(), JSON))));
                            return;
                        }
                        String text = body == null ? "" : body.string();
                        final T value = text.isEmpty() ? null : gson.<T>fromJson(text, type);
                        MAIN.post(() -> results.onNext(value));
                    } catch (IOException | RuntimeException e) {
                        deliverError(errors, e);
                    }
                }
            });
        }

        private static void deliverError(final Observer<? super Throwable> errors, final Throwable error) {
            MAIN.post(() -> errors.onNext(error));
        }

        /** Receiver of one result or failure; only onNext is used. */
        public abstract static class Result<T> implements Observer<T> {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        }
    }
}
