/*
 * Routes link strings from UI modules to one of several actions: an in-app dynamic page, sign-out,
 * toggling a stored flag, an external deep link, the Play Store, or an in-app web view. Links are
 * classified by substring match, so handleUrl tests the most specific patterns first. The
 * flashlight and sign-out checks both also require the LaunchCE marker. Navigator, logger,
 * preferences and stores are fetched from ServiceLocator on every call, and the class keeps no
 * state between calls.
 */
package app.contractor.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selveno.domain.models.genericLayout.GenericModuleData;

import app.contractor.FlagStore;
import app.repository.RelayState;
import preferences.AppPreferences;
import app.usecase.LogoutAreaSaver;
import app.locator.ServiceLocator;
import landing.LandingType;
import logging.Logger;
import ui.AppNavigator;

import java.util.HashMap;

public class DeepLinkLauncher {

    /**
     * This is a substring test, so the host counts even when it appears inside a query parameter
     * or a path.
     */
    public static boolean isPlayStoreLink(String link) {
        return link.contains("play.google.com");
    }

    public static boolean isLaunchCeLink(String link) {
        return link.contains("LaunchCE");
    }

    public static boolean isFlashlightLink(String link) {
        return isLaunchCeLink(link) && link.contains("Flashlight");
    }

    public static boolean isSignOutLink(String link) {
        return isLaunchCeLink(link) && link.contains("SignOut");
    }

    /**
     * Hands the link to any activity that can view it, in a new task. Any exception, including
     * having no matching activity, is logged and swallowed rather than thrown.
     */
    public static void launchDeepLink(String link, Activity activity) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            ServiceLocator.get(Logger.class).log("launchDeepLink", 'e', "Can not launch deeplink = " + link);
        }
    }

    /**
     * The landing type goes into the bundle, and the bundle is nested in the intent under
     * "bundleKey". The type is therefore read from that inner bundle, not from the intent's own
     * extras.
     */
    private static void startLandingActivity(Intent intent, Bundle bundle, LandingType landingType, Activity activity) {
        bundle.putSerializable("landingTypeKey", landingType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bundleKey", bundle);
        activity.startActivity(intent);
    }

    /**
     * Branch order matters. A LaunchCE URL that also contains DynamicPages, SignOut or Flashlight
     * is taken by those earlier branches; only the remaining LaunchCE links reach launchDeepLink.
     * For example, a link containing both LaunchCE and SignOut logs out and never opens as a deep
     * link. A URL matching no branch, such as one without an http or https scheme, does nothing.
     */
    public static void handleUrl(Activity activity, String url, String moduleName) {

        Bundle bundle = new Bundle();

        // The viewpage and title parameters are copied into the bundle; a parameter absent from
        // the map goes in as null.
        if (isLaunchCeLink(url) && url.contains("DynamicPages")) {
            HashMap<String, String> params = Utility.parseQueryParams(url);
            String value = params.get("viewpage");
            String title = params.get("title");
            bundle.putString("dynamicTypeKey", value);
            bundle.putString("dynamicTitleKey", title);
            startLandingActivity(ServiceLocator.get(AppNavigator.class).dynamicPageIntent(activity),
                    bundle,
                    LandingType.DYNAMIC,
                    activity);

        } else if (isSignOutLink(url)) {
            logOut();
        } else if (isFlashlightLink(url)) {
            toggleSetting(activity.getApplicationContext());
        } else if (isLaunchCeLink(url)) {
            launchDeepLink(url, activity);
        } else if (isPlayStoreLink(url)) {
            DeepLinkLauncher.openPlayStore(activity);
        } else if (url.contains("http://") || url.contains("https://")) {
            // The web view receives both the original URL and the relay-resolved one, as separate
            // extras.
            String resolvedUrl = ServiceLocator.get(RelayState.class).resolve(url);

            Intent intent = ServiceLocator.get(AppNavigator.class).webViewIntent(activity.getApplicationContext());
            intent.putExtra("urlString", url);
            intent.putExtra("urlRedirect", resolvedUrl);
            intent.putExtra("source", "card webview");

            activity.startActivity(intent);
        }
    }

    public static void handleModuleLink(Activity activity, GenericModuleData moduleItem, String moduleName) {
        handleUrl(activity, moduleItem.link, moduleName);
    }

    /**
     * Tries the Play Store app first by pinning the intent to its package. If no activity handles
     * that, a fixed web Play Store page is opened instead.
     */
    public static void openPlayStore(Activity activity) {
        try {

            String appUrlMarket = ServiceLocator.get(AppPreferences.class).getAppUrlMarket(activity);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrlMarket));
            intent.setPackage("com.android.vending");
            activity.startActivity(intent, Bundle.EMPTY);

        } catch (ActivityNotFoundException anfe) {

            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")), Bundle.EMPTY);
        }
    }

    /**
     * Unlike launchDeepLink, this has no try block, so a failure to start the activity reaches the
     * caller.
     */
    public static void openUrlInBrowser(Activity activity, String url) {

        Intent nIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(nIntent);
    }

    /**
     * Works like the web-view branch of handleUrl, but without the resolved redirect extra and
     * with source "Banner".
     */
    public static void openWebViewWithUrl(Activity activity, String url) {
        Intent intent = ServiceLocator.get(AppNavigator.class).webViewIntent(activity.getApplicationContext());
        intent.putExtra("urlString", url);
        intent.putExtra("source", "Banner");
        activity.startActivity(intent);
    }

    /**
     * Sign-out here is a single call that saves the logout area with a fixed reason string.
     */
    public static void logOut() {
        ServiceLocator.get(LogoutAreaSaver.class).saveLogoutArea("USER LOG OUT.");
    }

    /**
     * Reads the current flag from the shared FlagStore and writes back its negation, so two
     * flashlight links in a row restore the original value.
     */
    private static void toggleSetting(Context context) {
        FlagStore flagStore = ServiceLocator.get(FlagStore.class);
        boolean currentValue = flagStore.enabled;
        boolean newValue = !currentValue;
        flagStore.setEnabled(context.getApplicationContext(), newValue);
    }
}
