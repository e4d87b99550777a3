/*
 * Holds process-wide app state as mutable static fields, whose defaults are set when the class
 * loads, next to a few static checks. Three checks classify the build by the Context's package
 * name. Two more ask components fetched from ServiceLocator about the current user's role and
 * guest status. The fields are plain statics with no synchronization, so any code may read or
 * overwrite them at any time.
 */
package app.settings;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import java.util.Locale;

import app.locator.ServiceLocator;
import app.repository.RelayState;
import app.usecase.UserRoleUseCase;

public class AppSettings {

    public static boolean testMode = true;
    public static boolean showOnboarding;
    
	public static boolean sendAnalytics = true;
	public static String pendingToken;

	/**
	 * Read once, when the class is initialized, from the running device's API level; it changes
	 * only if code assigns it.
	 */
	public static int sdkVersion = Build.VERSION.SDK_INT;

	public static String deviceToken = "";
	public static final Pair<String, String> carrierPair = new Pair<>("carrier", "Northwind Comfort");
	public static boolean notificationsEnabled = true;
	public static String lastErrorMessage = "";
	public static String appVersion = "3.6.0";
	public static String carrierName = "No Present";
	public static String networkName = "No Present";
	public static String webViewVersion = "8.3.+";
	public static String userEmail = "";
	public static String userPhone = "";
	public static String authToken = "";
	public static String refreshToken = "";
	public static String sessionId = "";
	public static String accountId = "";
	public static String brandName = "";
	public static String regionCode = "";
	public static String locale = "";
	public static String countryCode = "";
	public static String timeZone = "";
	public static String userName = "";
	public static String deepLinkUrl = "";
	public static String claimFormHelpPage = "Claim_form_help.html";
	public static String termsOfUsePage = "Ductulator_Terms_Of_Use.html";
	public static String emptyJobHelperImage = "http://images.example/is/image/assets/CA_EmptyJobHelper";
	public static String emptyWarehouseHelperImage = "http://images.example/is/image/assets/CA_EmptyWarehouseHelper";
	/**
	 * A name prefix, not a full image address: a suffix must be appended to it to name a specific
	 * image.
	 */
	public static String upgradeImageBase = "https://images.example/is/image/assets/CA_Upgrade_";
	public static String dailyGiveawayInviteImage = "http://images.example/is/image/assets/CA_DG_Invite_3x?wid=98";
	public static String dailyGiveawayRulesUrl = "https://content.example/web-root/daily_giveaway/dg_rules.html";
	public static String dailyGiveawayBannerImage = "http://images.example/is/image/assets/CA_DG_5_Registration_Banner?wid=1024";
	/**
	 * Ends in an empty brandid query parameter, so whatever is appended to this string becomes
	 * that parameter's value; privacyPolicyUrl below follows the same pattern.
	 */
	public static String smsTermsUrl = "https://content.example/web-root/legal/SMS_Terms.html?brandid=";
	public static String privacyPolicyUrl = "https://content.example/web-root/privacy_policy/CA_Privacy_Policy.html?brandid=";
	public static String dalratroImage = "http://images.example/is/image/assets/CA_dalratro_large?fmt=png-alpha";
	public static String raldalixTermsUrl = "https://content.example/web-root/legal/Raldalix_Terms.html";
	public static String raldalixRequestImage = "https://images.example/is/image/assets/CA_CE_Raldalix_Request_4X?fmt=png-alpha";
	public static String raldalixBillboardImage = "https://images.example/is/image/assets/CA_raldalix_billboard_view_all_4x?fmt=png-alpha&wid=1024";
    public static String pushToken = "";

	/**
	 * True when the package name ends with ".staging"; a null name yields false rather than
	 * throwing. isDebugPackage applies the same test with ".debug".
	 */
	public static boolean isStagingPackage(Context c){
		String p = c.getPackageName();
		return p != null && p.endsWith(".staging");
	}

	public static boolean isDebugPackage(Context c){
		String p = c.getPackageName();
		return p != null && p.endsWith(".debug");
	}

	/**
	 * Unlike the two suffix checks, this matches a case-sensitive prefix, so "com.es.RC.app"
	 * passes but "com.es.rc.app" does not.
	 */
	public static boolean isRcPackage(Context c){
		String p = c.getPackageName();
		return p != null && p.startsWith("com.es.RC.");
	}

	public static boolean termsAccepted = true;

	/**
	 * Whether the signed-in user's role only lets them look (viewer, view only or read only).
	 */
	public static boolean isReadOnlyUser(Context c){
		// The role is trimmed and lowercased with Locale.ROOT before the four exact comparisons,
		// so " View Only " becomes "view only" and matches, while "viewonly" or "viewer1" gives
		// false. Locale.ROOT keeps the lowercasing independent of the device language.
		String role = ServiceLocator.get(UserRoleUseCase.class).invoke().trim().toLowerCase(Locale.ROOT);
		return role.equals("viewer") || role.equals("view only")
				|| role.equals("readonly") || role.equals("read only");
	}

	/**
	 * Whether the app is used as a guest, trying it out without a signed-in account.
	 */
	public static boolean isDemoUser(Context c){
		return ServiceLocator.get(RelayState.class).isGuest();
	}
}
