package config;

import android.content.Context;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

import app.deeplink.BrandCode;
import app.settings.AppSettings;

/**
 * The app's build and back-end configuration: brand, business unit and every base URL the REST
 * clients use.
 *
 * <p>All back-end URLs derive from one setting, the back-end address. It is read from the system
 * property {@value #BACKEND_URL_PROPERTY} and defaults to {@value #DEFAULT_BACKEND_URL}, the
 * stand-in back end on this machine, so nothing talks to an outside host in a run or a test. The
 * debug panel can switch the environment; {@link #configure(String)} then recomputes the values.
 * The fields are mutable statics, so readers see whatever the last configure call set.
 */
public final class AppConstants {

    /** System property naming the back end, e.g. {@code -Dapp.backend.url=http://localhost:8089}. */
    public static final String BACKEND_URL_PROPERTY = "app.backend.url";

    /** The stand-in back end on this machine. */
    public static final String DEFAULT_BACKEND_URL = "http://localhost:8089";

    /** Brand of this build. */
    public static final String BRAND_CODE = BrandCode.CE.toString();
    public static String brandCode = BRAND_CODE;
    public static String brand = BRAND_CODE;
    public static String brandId = BRAND_CODE;
    public static String currentBrand = BRAND_CODE;
    public static String flavor = BRAND_CODE;

    /** Business unit and variant of this build, shown in log lines. */
    public static final String BUSINESS_UNIT = BRAND_CODE;
    public static final String APP_VARIANT = "ContractorAssist-" + BRAND_CODE;

    /** Brands whose scanned items open the detail view. */
    public static final BrandCode[] DETAIL_BRANDS = {BrandCode.CE, BrandCode.HM};

    /** Scheme of the app's deep links, for example LaunchCE://Search?... */
    public static final String deepLinkScheme = "Launch" + BRAND_CODE;

    /** Page of the claims FAQ, under the FAQ assets folder. */
    public static final String CLAIMS_FAQ_PAGE = "Claims_FAQ.html";

    /** Current environment, one of the {@link Environment2} names. */
    public static String environment = Environment2.PRODUCTION.toString();

    /** REST services of the contractor-assist back end, without a trailing slash. */
    public static String BASE_URL;
    public static String apiBaseUrl;
    public static String baseUrl;
    public static String warrantyBaseUrl;
    public static String BU_SPECIFIC_CURRENT_API;
    public static String LAMBDA_BASE_URL;

    /** The web shop: commerce pages, cart and sign-in. */
    public static String BU_SPECIFIC_CURRENT_COMMERCE_URL;
    public static String PATH_PREFIX;
    public static String shopUrl;

    /** Values shown on the debug panel for the current environment. */
    public static String deviceToken = "";
    public static String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
    public static String secondValue;
    public static String thirdValue;
    public static String fourthValue;
    public static String fifthValue;
    public static String sixthValue;
    public static String seventhValue;

    static {
        configure(environment);
    }

    private AppConstants() {
    }

    /** System property naming the geocoding service, e.g. {@code -Dapp.geocoding.url=https://maps.googleapis.com}. */
    public static final String GEOCODING_URL_PROPERTY = "app.geocoding.url";

    /** The geocoding service: the system property when set, otherwise the back end, which answers it too. */
    public static String geocodingUrl() {
        String url = System.getProperty(GEOCODING_URL_PROPERTY);
        return url == null || url.trim().isEmpty() ? backendUrl() : url.trim();
    }

    /** System property naming the sign-in service (HTTPS), e.g. {@code -Dapp.signin.url=https://127.0.0.1:8443}. */
    public static final String SIGNIN_URL_PROPERTY = "app.signin.url";

    /** The sign-in service: the system property when set, otherwise the back end's host over HTTPS. */
    public static String signInUrl() {
        String url = System.getProperty(SIGNIN_URL_PROPERTY);
        return url == null || url.trim().isEmpty() ? backendUrl().replaceFirst("http://", "https://") : url.trim();
    }

    /**
     * The back-end address: the system property when set, otherwise the stand-in back end. A
     * trailing slash is dropped, because callers append paths that start with one.
     */
    public static String backendUrl() {
        String url = System.getProperty(BACKEND_URL_PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_BACKEND_URL;
        }
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Sets the environment and recomputes every URL and debug value from the back-end address. An
     * unknown or null name falls back to production.
     */
    public static synchronized void configure(String environmentName) {
        Environment2 env = Environment2.PRODUCTION;
        if (environmentName != null) {
            for (Environment2 candidate : Environment2.values()) {
                if (candidate.toString().equalsIgnoreCase(environmentName.trim())) {
                    env = candidate;
                }
            }
        }
        environment = env.toString();

        String backend = backendUrl();
        BASE_URL = backend;
        apiBaseUrl = backend;
        baseUrl = backend;
        warrantyBaseUrl = backend;
        BU_SPECIFIC_CURRENT_API = backend;
        LAMBDA_BASE_URL = backend;
        BU_SPECIFIC_CURRENT_COMMERCE_URL = backend;
        PATH_PREFIX = backend;
        shopUrl = backend + "/shop";

        deviceToken = AppSettings.pushToken == null ? "" : AppSettings.pushToken;
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        secondValue = BASE_URL;
        thirdValue = BU_SPECIFIC_CURRENT_COMMERCE_URL;
        fourthValue = warrantyBaseUrl;
        fifthValue = LAMBDA_BASE_URL;
        sixthValue = environment;
        seventhValue = APP_VARIANT;
    }

    /**
     * The configuration the app starts with: environment, brand and the base URLs, keyed by name.
     */
    public static Map<String, String> getConfiguration(Context context) {
        Map<String, String> configuration = new LinkedHashMap<>();
        configuration.put("environment", environment);
        configuration.put("brand", brandCode);
        configuration.put("businessUnit", BUSINESS_UNIT);
        configuration.put("variant", APP_VARIANT);
        configuration.put("baseUrl", BASE_URL);
        configuration.put("commerceUrl", BU_SPECIFIC_CURRENT_COMMERCE_URL);
        configuration.put("warrantyUrl", warrantyBaseUrl);
        configuration.put("lambdaUrl", LAMBDA_BASE_URL);
        configuration.put("packageName", context == null ? "" : context.getPackageName());
        return configuration;
    }

    /**
     * Whether the market code has to be passed to the application at start: true for the staging
     * and release-candidate packages, whose market is not fixed by the build.
     */
    public static boolean shouldConfigure(Context context) {
        return context != null
                && (AppSettings.isStagingPackage(context) || AppSettings.isRcPackage(context));
    }
}
