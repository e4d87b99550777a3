package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.ArrayMap;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.selveno.domain.models.barcodeRules.BarcodeRules;
import com.selveno.domain.models.branchInformation.DataBranchInformation;
import com.selveno.domain.models.notification.NotificationSettings;
import com.selveno.domain.models.search.ahri.AhriSearchResults;
import com.selveno.domain.models.userInfo.AccountRegion;
import com.selveno.domain.models.userInfo.CustomerInfoData;

import logging.Logger;
import auth.SavedCredentials;
import storage.StoredObject;
import alerts.MessageAlert;
import giveaway.GiveawayProfile;
import security.Credential;
import features.FeatureFlags;
import encoding.EncodingConstants;
import facets.FacetProductSearchModel;
import payment.QrPayCredentials;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Thin accessor layer over Android SharedPreferences. Most values live in a file whose name equals
 * the key, while groups such as contractorAssistProfile, activeUserProfile and customerInformation
 * share one file. Every write uses apply(), which updates the in-memory copy at once and persists
 * in the background, so a read right after a write in the same process sees the new value. File
 * names and keys are the stored format, and changing one leaves values saved under the old name
 * unread.
 */
public class AppPreferences
{
	@NonNull private final Context appContext;
	@NonNull private final Logger logger;

	final private String logTag = AppPreferences.class.getCanonicalName();

	public AppPreferences(@NonNull Context ctx, @NonNull Logger lg)
	{
		// Methods that use appContext and methods that take a Context argument reach the same
		// files, because a preference file name is shared by all contexts of one app.
		// saveNotificationSettings and getNotificationSettings depend on this.
		appContext = ctx;
		logger = lg;
	}

	/** Save 'stock list' total items */
	public void setStockListAmount(Context context, int total_items)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		prefs.edit().putInt("stock_list_amount", total_items).apply();
	}

	/**
	 * Retrieve 'stock list' total items
	 */
	public int getStockListAmount(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		return prefs.getInt("stock_list_amount", 0);
	}

	/**
	 * Retrieve user's unread messages count
	 */
	public int getUnreadMessagesCount(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		Map<String, ?> pref = prefs.getAll();
		// The value is cast back to int, so this key must only be written with putInt, as
		// setUnreadMessagesCount does. An absent key gives 0.
		return (pref.containsKey("user_unread_messages")) ? (int) pref.get("user_unread_messages") : 0;
	}

	/** Save user's unread messages count */
	public void setUnreadMessagesCount(Context context, int unread_messages)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		prefs.edit().putInt("user_unread_messages", unread_messages).apply();
	}

	/**
	 * Retrieve all contractorAssistProfile values if a user id is saved, else null
	 */
	public Map<String, Object> getContractorAssistProfileIfLoggedIn(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		Map<String, ?> pref = prefs.getAll();
		// The whole profile file is returned, but only when user_id is present; otherwise the
		// result is null. The map comes from getAll(), which callers must not modify.
		return (!pref.containsKey("user_id")) ? null : (Map<String, Object>) pref;
	}

	/**
	 * Set Current User ID
	 *
	 * @param user_id ID of current user
	 */
	public void setUserId(Context context, int user_id)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		prefs.edit().putInt("user_id", user_id).apply();
	}

	/** Set Current User First Permission request */
	public void setUserFirstPermissionRequestStorage(Context context, boolean isFirstPermissionRequest)
	{
		SharedPreferences preferences = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("user_first_permission_request_storage", isFirstPermissionRequest).apply();
	}

	/** Get Current User First Permission request */
	public boolean getFirstPermissionRequestStorage(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		Map<String, ?> pref = prefs.getAll();
		// The stored value is cast to Boolean, so the key must only be written as a boolean.
		// Before the first save this returns true.
		return (pref.containsKey("user_first_permission_request_storage")) ? (Boolean) pref.get("user_first_permission_request_storage") : true;
	}

	/** Set Current User Full Name */
	public void setUserFullName(Context context, String user_full_name)
	{
		SharedPreferences prefs = context.getSharedPreferences("user_full_name", Context.MODE_PRIVATE);
		prefs.edit().putString("user_full_name", user_full_name).apply();
	}

	/** Get Current User Full Name if exists */
	@Nullable
	public String getUserFullName(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("user_full_name", Context.MODE_PRIVATE);
		return prefs.getString("user_full_name", null);
	}

	/** Set Current User Phone Number */
	public void setUserPhoneNumber(Context context, String user_phone_number)
	{
		SharedPreferences prefs = context.getSharedPreferences("user_phone_number", Context.MODE_PRIVATE);
		prefs.edit().putString("user_phone_number", user_phone_number).apply();
	}

	/** Get Current User Phone Number */
	public String getUserPhoneNumber(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("user_phone_number", Context.MODE_PRIVATE);
		return prefs.getString("user_phone_number", "");
	}

	/**
	 * Save major, minor, patch version
	 *
	 * @param major major version
	 * @param minor minor version
	 * @param patch patch version
	 */
	public void saveAppVersion(Context context, int major, int minor, int patch)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		// Each version part is a separate edit, so the three values are not written as one unit.
		prefs.edit().putInt("major_version", major).apply();
		prefs.edit().putInt("minor_version", minor).apply();
		prefs.edit().putInt("patch_version", patch).apply();
	}

	/**
	 * Save the application id, or a placeholder value when it is null.
	 *
	 * @param application_id id of the application
	 */
	public void saveAppId(Context context, String application_id)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		// Null is replaced by a fixed placeholder, so the stored app_id is never null.
		if (application_id == null) application_id = "androidIdInaccessible";
		prefs.edit().putString("app_id", application_id).apply();
	}

	/**
	 * Save app warning version, required version and market url
	 *
	 * @param app_version_warning warning version
	 * @param app_version_required required version
	 * @param app_url_market url of market
	 */
	public void saveAppVersionInfo(Context context, String app_version_warning, String app_version_required, String app_url_market)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		prefs.edit().putString("app_warning_version", app_version_warning).apply();
		prefs.edit().putString("app_required_version", app_version_required).apply();
		prefs.edit().putString("app_url_market", app_url_market).apply();
	}

	/**
	 * Save setting language and market
	 *
	 * @param language language setting
	 * @param market market setting
	 */
	public void saveSettingLanguageAndMarket(Context context, String language, String market )
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistSetting", Context.MODE_PRIVATE);
		prefs.edit().putString("settingLanguage", language).apply();
		prefs.edit().putString("settingMarket", market).apply();
	}

	/**
	 * @return all values saved in the contractorAssistSetting prefs
	 */
	public Map<String, String> getAppSettings(Context context)
	{
		// The cast holds only while every key in contractorAssistSetting is a string.
		// saveSettingLanguageAndMarket and setAppUrlRegion both write strings.
		return (Map<String, String>) context.getSharedPreferences("contractorAssistSetting", Context.MODE_PRIVATE).getAll();
	}

	/**
	 * Retrieve app warning version that was saved
	 */
	public String getAppWarningVersion(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		return prefs.getString("app_warning_version", "");
	}

	/**
	 * Retrieve app required version that was saved
	 */
	public String getAppRequiredVersion(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		return prefs.getString("app_required_version", "");
	}

	/**
	 * Retrieve market that was saved
	 */
	public String getAppUrlMarket(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		return prefs.getString("app_url_market", "");
	}

	/**
	 * Update app url region
	 *
	 * @param env region value
	 */
	public void setAppUrlRegion(Context context, String env)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistSetting",Context.MODE_PRIVATE);
		prefs.edit().putString("app_url_region", env).apply();
	}

	/**
	 * Retrieve Conduit Env value from shared prefs
	 *
	 * @return the env value, or null if not set
	 */
	@Nullable
	public String getConduitEnv(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		return pref.getString("conduitEnv", null);
	}

	/**
	 * Set Conduit Env value in shared prefs
	 *
	 * @param env value of conduit env
	 */
	public void setConduitEnv(Context context, String env)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel",Context.MODE_PRIVATE);
		prefs.edit().putString("conduitEnv", env).apply();
	}

	/**
	 * Retrieve Conduit Env flag cached value from shared prefs
	 *
	 * @return the cached env flag, true by default
	 */
	@Nullable
	public Boolean getCachedConduitEnv(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("contractorDebugPanelCache", Context.MODE_PRIVATE);
		// getBoolean returns a primitive, so the result is never null despite the annotation. An
		// unset flag reads as true.
		return pref.getBoolean("conduitEnv", true);
	}

	/**
	 * Set Conduit Env flag cached value in shared prefs
	 *
	 * @param env value of conduit boolean
	 */
	public void setConduitEnvCached(Context context, Boolean env)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanelCache", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("conduitEnv", env).apply();
	}

	/**
	 * Save mock IO state in shared prefs
	 *
	 * @param state value of the active user profile mock IO state
	 */
	public void setQaMockIOState(Context context, Boolean state)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		// state is unboxed for putBoolean, so passing null throws.
		prefs.edit().putBoolean("qaMockIOState", state).apply();
	}

	/**
	 * Save flash state for scanner in shared prefs
	 *
	 * @param flashState value of the active user profile flash state
	 */
	public void setFlashStateForScanner(Context context, boolean flashState)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("flashStateForScanner", flashState).apply();
	}

	/**
	 * Save sound state for scanner in shared prefs
	 *
	 * @param soundhState value of the active user profile sound state
	 */
	public void setSoundStateForScanner(Context context, boolean soundhState)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		// The key is spelled soundhStateForScanner, and isSoundStateForScanner reads the same
		// spelling. Changing either one drops the saved setting.
		prefs.edit().putBoolean("soundhStateForScanner", soundhState).apply();
	}

	/**
	 * Retrieve mock IO state value
	 *
	 * @return mock IO state flag
	 */
	public boolean isQaMockIOState(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		return prefs.getBoolean("qaMockIOState", false);
	}

	/**
	 * Retrieve flash state for scanner value
	 *
	 * @return flash state flag
	 */
	public boolean isFlashStateForScanner(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		return prefs.getBoolean("flashStateForScanner", false);
	}

	/**
	 * Retrieve sound state for scanner value
	 *
	 * @return sound state flag
	 */
	public boolean isSoundStateForScanner(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		return prefs.getBoolean("soundhStateForScanner", false);
	}

	/**
	 * @param isAuthenticated flag saved as the active user's authentication state
	 */
	public void setAuthenticated(Context context, boolean isAuthenticated)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("isAuthenticated", isAuthenticated).apply();
	}

	/**
	 * @return the active user's authentication state
	 */
	public boolean isAuthenticated(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		return prefs.getBoolean("isAuthenticated", false);
	}

	/**
	 * @param usePreferredBranchCoordinates debug flag to use the preferred branch coordinates
	 */
	public void setDebugUsePreferredBranchCoordinates(Context context, Boolean usePreferredBranchCoordinates)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("debugUsePreferredBranchCoordinates", usePreferredBranchCoordinates).apply();
	}

	/**
	 * @return debug flag to use the preferred branch coordinates
	 */
	public boolean isDebugUsePreferredBranchCoordinates(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		return prefs.getBoolean("debugUsePreferredBranchCoordinates", false);
	}

	/**
	 * Save a debug QR code value.
	 *
	 * @param debugQrCodeValue the value of the QR Code to display
	 */
	public void setDebugShowQrCode(@NonNull String debugQrCodeValue)
	{
		final SharedPreferences preferences = appContext.getSharedPreferences("debugShowQrCode", Context.MODE_PRIVATE);
		preferences.edit().putString("debugShowQrCode", debugQrCodeValue).apply();
	}

	/**
	 * @return the saved debug QR code value, or null if it is missing or blank
	 */
	@Nullable
	public String getDebugShowQrCode()
	{
		final SharedPreferences preferences = appContext.getSharedPreferences("debugShowQrCode", Context.MODE_PRIVATE);
		final String debugQrCodeValue = preferences.getString("debugShowQrCode", null);
		// A blank value counts as unset, so a saved value of spaces only returns null.
		return (debugQrCodeValue != null && !debugQrCodeValue.trim().isEmpty()) ? debugQrCodeValue : null;
	}

	/**
	 * @param appVersion debug app version to show
	 */
	public void setDebugShowAppVersion(Context context, String appVersion)
	{
		SharedPreferences prefs = context.getSharedPreferences("debugShowAppVersion", Context.MODE_PRIVATE);
		prefs.edit().putString("debugShowAppVersion", appVersion).apply();
	}

	/**
	 * @return debug app version to show
	 */
	public String getDebugShowAppVersion(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("debugShowAppVersion", Context.MODE_PRIVATE);
		return prefs.getString("debugShowAppVersion", "");
	}

	/**
	 * @param userId debug A/B test user id
	 */
	public void setDebugABTestUserId(Context context, String userId)
	{
		SharedPreferences prefs = context.getSharedPreferences("debugABTestUserId", Context.MODE_PRIVATE);
		prefs.edit().putString("debugABTestUserId", userId).apply();
	}

	/**
	 * @return debug A/B test user id
	 */
	public String getDebugABTestUserId(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("debugABTestUserId", Context.MODE_PRIVATE);
		return prefs.getString("debugABTestUserId", "");
	}

	/**
	 * Save mock value for development testing
	 *
	 * @param qaMockValue the mock value save in shared prefs
	 */
	public void setQaMockValue(Context context, String qaMockValue)
	{
		SharedPreferences preferences = context.getSharedPreferences("qaMockValue", Context.MODE_PRIVATE);
		preferences.edit().putString("qaMockValue", qaMockValue).apply();
	}

	/**
	 * Retrieve QA Mock value for development testing
	 *
	 * @return mock value
	 */
	public String getQaMockValue(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("qaMockValue", Context.MODE_PRIVATE);
		return prefs.getString("qaMockValue", "");
	}

	/**
	 * Retrieve Latest downloaded PDF document.
	 *
	 * @return byte[] of the downloaded PDF.
	 */
	@Nullable
	public byte[] getLatestPdfDocument()
	{
		final SharedPreferences preferences = appContext.getSharedPreferences("latest_pdf_document", Context.MODE_PRIVATE);
		final String pdfDoc = preferences.getString("latest_pdf_document", null);
		// The bytes are stored as a string made with EncodingConstants.charset and turned back
		// with the same charset here. Both sides must keep using the same one.
		if (pdfDoc != null) return pdfDoc.getBytes(EncodingConstants.charset);

		return null;
	}

	/**
	 * Save downloaded Latest PDF document.
	 *
	 * @param pdfDoc the byte[] of the pdf document.
	 */
	public void saveLatestPdfDocument(byte[] pdfDoc)
	{
		final SharedPreferences preferences = appContext.getSharedPreferences("latest_pdf_document", Context.MODE_PRIVATE);
		// pdfDoc must not be null. Saving replaces the previous document.
		preferences.edit().putString("latest_pdf_document", new String(pdfDoc, EncodingConstants.charset)).apply();
	}

	/**
	 * @return the user's last used email from shared prefs
	 */
	public String getLastEmailUsedToSignIn(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("lastEmailUsedToSignIn",Context.MODE_PRIVATE);
		return prefs.getString("lastEmailUsedToSignIn", "");
	}

	/**
	 * Save the user's last used email to shared prefs
	 *
	 * @param lastEmailUsedToSignIn user's last email used
	 */
	public void setLastEmailUsedToSignIn(Context context, String lastEmailUsedToSignIn)
	{
		SharedPreferences prefs = context.getSharedPreferences("lastEmailUsedToSignIn",Context.MODE_PRIVATE);
		prefs.edit().putString("lastEmailUsedToSignIn", lastEmailUsedToSignIn).apply();
	}

	/**
	 * Clear the last authenticated user prefs
	 */
	public void clearLastAuthenticatedUser(Context context)
	{
		// Clears every key in lastAuthenticatedUser, not a single value.
		context.getSharedPreferences("lastAuthenticatedUser",Context.MODE_PRIVATE)
				.edit().clear().apply();
	}

	/**
	 * Save the customer info
	 *
	 * @param customerInfoData customer info to save
	 */
	public void saveCustomerInfo(Context context, CustomerInfoData customerInfoData)
	{
		SharedPreferences prefs = context.getSharedPreferences("customerInformation", Context.MODE_PRIVATE);
		String customerInfo = new Gson().toJson(customerInfoData);
		prefs.edit().putString("customerInfo", customerInfo).apply();
	}

	/**
	 * @return the customer info from shared prefs; on a parse error the saved value is cleared and null returned
	 */
	@Nullable
	public CustomerInfoData getCustomerInfo(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("customerInformation", Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String customerInfoJSON = preferences.getString("customerInfo", null);

		try
		{
			// An absent key gives a null string, which Gson turns into a null result rather than
			// an exception.
			return gson.fromJson(customerInfoJSON, CustomerInfoData.class);
		}
		catch ( JsonSyntaxException e )
		{
			logger.log( Logger.ERROR, logTag, "There was an error converting the string to CustomerInfoData. Current string is " + customerInfoJSON + ". Error was: " + e.getMessage(), true);
			// Saving null stores Gson's text for null. Later reads parse that to null without
			// throwing, so this branch runs once per bad value.
			saveCustomerInfo( context, null );
		}
		return null;
	}

	/**
	 * @param region current account region to save
	 */
	public void setCurrentAccountRegion(Context context, AccountRegion region)
	{
		SharedPreferences prefs = context.getSharedPreferences("customerInformation", Context.MODE_PRIVATE);
		String regionJson = new Gson().toJson(region);
		prefs.edit().putString("currentAccountRegion", regionJson).apply();
	}

	/**
	 * @return the current account region
	 */
	public AccountRegion getCurrentAccountRegion(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("customerInformation", Context.MODE_PRIVATE);
		// Returns null when nothing was saved, since Gson maps a null input string to null. Unlike
		// getCustomerInfo, a parse error is not caught here.
		return new Gson().fromJson(preferences.getString("currentAccountRegion", null), AccountRegion.class);
	}

	/**
	 * @param greetingMessage greeting message to save
	 */
	public void setGreetingMessage(Context context, String greetingMessage)
	{
		SharedPreferences prefs = context.getSharedPreferences("customerInformation", Context.MODE_PRIVATE);
		prefs.edit().putString("greetingMessage", greetingMessage).apply();
	}

	/**
	 * @return the saved greeting message
	 */
	public String getGreetingMessage(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("customerInformation", Context.MODE_PRIVATE);
		return prefs.getString("greetingMessage", "");
	}

	/**
	 * Save the customer account number
	 *
	 * @param accountNumber customer account number
	 */
	public void setCustomerAccountNumber(Context context, int accountNumber)
	{
		SharedPreferences prefs = context.getSharedPreferences("customerAccountNumber", Context.MODE_PRIVATE);
		prefs.edit().putInt("customerAccountNumber", accountNumber).apply();
	}

	/**
	 * @return the customer account number from shared prefs, or -1
	 */
	public int getCustomerAccountNumber(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("customerAccountNumber", Context.MODE_PRIVATE);
		return preferences.getInt("customerAccountNumber", -1);
	}

	/**
	 * @param showImage flag used to show product image
	 */
	public void setShowProdImage(Context context, Boolean showImage)
	{
		SharedPreferences prefs = context.getSharedPreferences("showProdImage", Context.MODE_PRIVATE);
		// showImage is unboxed for putBoolean, so passing null throws.
		prefs.edit().putBoolean("showProdImage", showImage).apply();
	}

	/**
	 * @return show product image flag from shared prefs
	 */
	public Boolean getShowProdImageFlag(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("showProdImage", Context.MODE_PRIVATE);
		return preferences.getBoolean("showProdImage", false);
	}

	/**
	 * @param showProdsPopup flag used to show product image for deeplink
	 */
	public void setShowProdImageForDeeplink(Context context, Boolean showProdsPopup)
	{
		SharedPreferences prefs = context.getSharedPreferences("showProdImageForDeeplink", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("showProdImageForDeeplink", showProdsPopup).apply();
	}

	/**
	 * @return show product image flag from shared prefs for deeplink
	 */
	public boolean isShowProdImageForDeeplink(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("showProdImageForDeeplink", Context.MODE_PRIVATE);
		return prefs.getBoolean("showProdImageForDeeplink", false);
	}

	/**
	 * @param showPreviewDate used to show the preview date
	 */
	public void setShowPreviewDate(Context context, String showPreviewDate)
	{
		SharedPreferences prefs = context.getSharedPreferences("showPreviewDate",Context.MODE_PRIVATE);
		prefs.edit().putString("showPreviewDate", showPreviewDate).apply();
	}

	/**
	 * @return show preview date from shared prefs
	 */
	public String getShowPreviewDate(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("showPreviewDate",Context.MODE_PRIVATE);
		return prefs.getString("showPreviewDate", "");
	}

	/**
	 * @param showPartsSearchDialog flag used to show parts search dialog
	 */
	public void setShowPartsSearchDialog(Context context, Boolean showPartsSearchDialog)
	{
		SharedPreferences prefs = context.getSharedPreferences("showPartsSearchDialog", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("showPartsSearchDialog", showPartsSearchDialog).apply();
	}

	/**
	 * @return show parts search dialog flag from shared prefs
	 */
	public Boolean getShowPartsSearchDialog(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("showPartsSearchDialog", Context.MODE_PRIVATE);
		return preferences.getBoolean("showPartsSearchDialog", true);
	}

	/**
	 * @param showSupersedesSearchDialog flag used to show supersedes search dialog
	 */
	public void setShowSupersedesSearchDialog(Context context, Boolean showSupersedesSearchDialog)
	{
		SharedPreferences prefs = context.getSharedPreferences("showSupersedesSearchDialog", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("showSupersedesSearchDialog", showSupersedesSearchDialog).apply();
	}

	/**
	 * @return show supersedes search dialog flag from shared prefs
	 */
	public Boolean getShowSupersedesSearchDialog(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("showSupersedesSearchDialog", Context.MODE_PRIVATE);
		return preferences.getBoolean("showSupersedesSearchDialog", true);
	}

	/**
	 * @param showProductSearchDialog flag used to show product search dialog
	 */
	public void setShowProductSearchDialog(Context context, Boolean showProductSearchDialog)
	{
		SharedPreferences prefs = context.getSharedPreferences("showProductSearchDialog", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("showProductSearchDialog", showProductSearchDialog).apply();
	}

	/**
	 * @return show product search dialog flag from shared prefs
	 */
	public Boolean getShowProductSearchDialog(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("showProductSearchDialog", Context.MODE_PRIVATE);
		return preferences.getBoolean("showProductSearchDialog", true);
	}

	/**
	 * @param showProdsPopup flag used to show the PRODS popup
	 */
	public void setShowProdsPopup(Context context, Boolean showProdsPopup)
	{
		SharedPreferences prefs = context.getSharedPreferences("showProdsPopup", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("showProdsPopup", showProdsPopup).apply();
	}

	/**
	 * @return show PRODS popup flag from shared prefs
	 */
	public Boolean getShowProdsPopup(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("showProdsPopup", Context.MODE_PRIVATE);
		return preferences.getBoolean("showProdsPopup", true);
	}

	/**
	 * @param isScanStockInUse flag telling whether scan stock is in use
	 */
	public void setScanStockInUse(Context context, boolean isScanStockInUse)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("scan_stock_in_use", isScanStockInUse).apply();
	}

	/**
	 * @return did user enter scan stock from shared prefs
	 */
	public Boolean isScanStockInUse(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		return preferences.getBoolean("scan_stock_in_use", false);
	}

	/**
	 * @param isDalratroOrAppRestart flag for app restart or dalratro check in
	 */
	public void setAppRestartOrDalratroCheckIn(Context context, Boolean isDalratroOrAppRestart)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile",Context.MODE_PRIVATE);
		prefs.edit().putBoolean("appRestartOrDalratroCheckIn", isDalratroOrAppRestart).apply();
	}

	/**
	 * @return flag for app restart or dalratro check in
	 */
	public boolean isAppRestartOrDalratroCheckIn(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile",Context.MODE_PRIVATE);
		return prefs.getBoolean("appRestartOrDalratroCheckIn", false);
	}

	/**
	 * @param giveawayProfile Providing details on the customers daily giveaway profile
	 */
	public void saveGiveawayProfile(Context context, GiveawayProfile giveawayProfile)
	{
		SharedPreferences prefs = context.getSharedPreferences("giveawayProfile", Context.MODE_PRIVATE);
		String giveawayProfileJson = new Gson().toJson(giveawayProfile);
		prefs.edit().putString("giveawayProfile", giveawayProfileJson).apply();
	}

	/**
	 * @return Giveaway profile details
	 */
	public GiveawayProfile getGiveawayProfile(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("giveawayProfile", Context.MODE_PRIVATE);
		String giveawayProfileJson = preferences.getString("giveawayProfile", null);
		// Returns null when nothing was saved, since Gson maps a null string to null.
		return new Gson().fromJson(giveawayProfileJson, GiveawayProfile.class);
	}

	/**
	 * @param timeStamp time stamp of the daily giveaway congratulations popup
	 */
	public void setDailyGiveAwayCongratulationsPopupTimeStamp(Context context, String timeStamp)
	{
		SharedPreferences prefs = context.getSharedPreferences("dailyGiveAwayCongratulationsPopupTimeStamp", Context.MODE_PRIVATE);
		prefs.edit().putString("dailyGiveAwayCongratulationsPopupTimeStamp", timeStamp).apply();
	}

	/**
	 * @param timeStamp time stamp of the daily giveaway popup
	 */
	public void setDailyGiveAwayPopupTimeStamp(Context context, String timeStamp)
	{
		SharedPreferences prefs = context.getSharedPreferences("dailyGiveAwayPopupTimeStamp", Context.MODE_PRIVATE);
		prefs.edit().putString("dailyGiveAwayPopupTimeStamp", timeStamp).apply();
	}

	/**
	 * @return time stamp of the daily giveaway popup
	 */
	public String getDailyGiveAwayPopupTimeStamp(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("dailyGiveAwayPopupTimeStamp", Context.MODE_PRIVATE);
		return prefs.getString("dailyGiveAwayPopupTimeStamp", "");
	}

	/**
	 * @param dontShow daily giveaway "don't show in hours" flag
	 */
	public void setDailyGiveawayDontShowInHours(Context context, boolean dontShow)
	{
		SharedPreferences prefs = context.getSharedPreferences("dailyGiveawayDontShowInHours", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("dailyGiveawayDontShowInHours", dontShow).apply();
	}

	/**
	 * @return daily giveaway "don't show in hours" flag
	 */
	public boolean isDailyGiveawayDontShowInHours(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("dailyGiveawayDontShowInHours", Context.MODE_PRIVATE);
		return prefs.getBoolean("dailyGiveawayDontShowInHours", false);
	}

	/**
	 * @param dontShow daily giveaway "don't show until next game" flag
	 */
	public void setDailyGiveawayDontShowUntilNextGame(Context context, boolean dontShow)
	{
		SharedPreferences prefs = context.getSharedPreferences("dailyGiveawayDontShowUntilNextGame", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("dailyGiveawayDontShowUntilNextGame", dontShow).apply();
	}

	/**
	 * @return daily giveaway "don't show until next game" flag
	 */
	public boolean isDailyGiveawayDontShowUntilNextGame(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("dailyGiveawayDontShowUntilNextGame", Context.MODE_PRIVATE);
		return prefs.getBoolean("dailyGiveawayDontShowUntilNextGame", false);
	}

	/**
	 * @param dontShow daily giveaway "don't show first time" flag
	 */
	public void setDailyGiveawayDontShowFirstTime(Context context, boolean dontShow)
	{
		SharedPreferences prefs = context.getSharedPreferences("dailyGiveawayDontShowFirstTime", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("dailyGiveawayDontShowFirstTime", dontShow).apply();
	}

	/**
	 * @return daily giveaway "don't show first time" flag
	 */
	public boolean isDailyGiveawayDontShowFirstTime(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("dailyGiveawayDontShowFirstTime", Context.MODE_PRIVATE);
		return prefs.getBoolean("dailyGiveawayDontShowFirstTime", false);
	}

	/**
	 * @param gameId id of the daily giveaway game
	 */
	public void setDailyGiveAwayGameId(Context context, String gameId)
	{
		SharedPreferences prefs = context.getSharedPreferences("dailyGiveAwayGameId", Context.MODE_PRIVATE);
		prefs.edit().putString("dailyGiveAwayGameId", gameId).apply();
	}

	/**
	 * @return id of the daily giveaway game
	 */
	public String getDailyGiveAwayGameId(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("dailyGiveAwayGameId", Context.MODE_PRIVATE);
		return prefs.getString("dailyGiveAwayGameId", "");
	}

	/**
	 * @param shouldReloadPage flag to use to determine if the LandingPageFragment should reload because of a change in the user's customer data
	 */
	public void setShouldRefreshLandingPage(boolean shouldReloadPage)
	{
		final SharedPreferences preferences = appContext.getSharedPreferences("ShouldRefreshLandingPageBecauseCustomerDataChanged", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("ShouldRefreshLandingPageBecauseCustomerDataChanged", shouldReloadPage).apply();
	}

	/**
	 * @return the flag used to determine if the LandingPageFragment should reload because of a change in the user's customer data
	 */
	public boolean isShouldRefreshLandingPage()
	{
		final SharedPreferences preferences = appContext.getSharedPreferences("ShouldRefreshLandingPageBecauseCustomerDataChanged", Context.MODE_PRIVATE);
		return preferences.getBoolean("ShouldRefreshLandingPageBecauseCustomerDataChanged", false);
	}

	/**
	 * @param shouldCheck flag telling whether the user should be checked for validity
	 */
	public void setShouldCheckIfUserIsValid(boolean shouldCheck)
	{
		final SharedPreferences preferences = appContext.getSharedPreferences("shouldCheckIfUserIsValid", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("shouldCheckIfUserIsValid", shouldCheck).apply();
	}

	/**
	 * @return flag telling whether the user should be checked for validity
	 */
	public boolean shouldCheckIfUserIsValid()
	{
		final SharedPreferences preferences = appContext.getSharedPreferences("shouldCheckIfUserIsValid", Context.MODE_PRIVATE);
		return preferences.getBoolean("shouldCheckIfUserIsValid", false);
	}

	/**
	 * @param notificationSettings Providing details whether customer should be notified
	 */
	public void saveNotificationSettings(NotificationSettings notificationSettings)
	{
		// The file and key are spelled user_notifiction_settings, which getNotificationSettings
		// also reads.
		SharedPreferences prefs = appContext.getSharedPreferences("user_notifiction_settings", Context.MODE_PRIVATE);
		String notificationSettingsJson = new Gson().toJson(notificationSettings);
		prefs.edit().putString("user_notifiction_settings", notificationSettingsJson).apply();
	}

	/**
	 * @return Notification setting details
	 */
	@Nullable
	public NotificationSettings getNotificationSettings(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("user_notifiction_settings", Context.MODE_PRIVATE);
		String notificationSettingsJson = preferences.getString("user_notifiction_settings", null);
		return new Gson().fromJson(notificationSettingsJson, NotificationSettings.class);
	}

	/**
	 * @param messageAlert message alert to save
	 */
	public void saveMessageAlert(Context context, MessageAlert messageAlert)
	{
		SharedPreferences prefs = context.getSharedPreferences("messageAlert", Context.MODE_PRIVATE);
		String messageAlertJson = new Gson().toJson(messageAlert);
		prefs.edit().putString("messageAlert", messageAlertJson).apply();
	}

	/**
	 * @return saved message alert
	 */
	public MessageAlert getMessageAlert(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("messageAlert", Context.MODE_PRIVATE);
		String messageAlertJson = preferences.getString("messageAlert", null);
		return new Gson().fromJson(messageAlertJson, MessageAlert.class);
	}

	/**
	 * @param hiddenModules hidden modules to save
	 */
	public void saveHiddenModules(Context context, FeatureFlags hiddenModules)
	{
		String hiddenModulesJson = new Gson().toJson(hiddenModules);
		SharedPreferences prefs = context.getSharedPreferences("inProgressModules", Context.MODE_PRIVATE);
		prefs.edit().putString("hiddenModules", hiddenModulesJson).apply();
	}

	/**
	 * @return saved hidden modules
	 */
	public FeatureFlags getHiddenModules(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("inProgressModules", Context.MODE_PRIVATE);
		String hiddenModulesJson = preferences.getString("hiddenModules", null);
		return new Gson().fromJson(hiddenModulesJson, FeatureFlags.class);
	}

	/**
	 * @param userCompanyName the company name of the user
	 */
	public void setUserCompanyName(Context context, String userCompanyName)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		prefs.edit().putString("user_company_name", userCompanyName).apply();
	}

	/**
	 * @return the company name of the user
	 */
	@Nullable
	public String getUserCompanyName(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		return preferences.getString("user_company_name", null);
	}

	/**
	 * @param dalratroTitle dalratro title to save
	 */
	public void setDalratroTitle(Context context, String dalratroTitle)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		prefs.edit().putString("dalratroTitle", dalratroTitle).apply();
	}

	/**
	 * @return the saved dalratro title
	 */
	@Nullable
	public String getDalratroTitle(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		return preferences.getString("dalratroTitle", null);
	}

	/**
	 * @param branch nearest dalratro branch to save
	 */
	public void saveDalratroNearestBranch(Context context, DataBranchInformation branch)
	{
		String branchJson = new Gson().toJson(branch);
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		prefs.edit().putString("dalratro_nearest_branch", branchJson).apply();
	}

	/**
	 * @return the saved nearest dalratro branch
	 */
	@Nullable
	public DataBranchInformation getDalratroNearestBranch(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		String dalratroBranch = preferences.getString("dalratro_nearest_branch", null);
		return new Gson().fromJson(dalratroBranch, DataBranchInformation.class);
	}

	/**
	 * @param branch to mark as 'My Branch'
	 */
	public void saveMyBranch(Context context, DataBranchInformation branch)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		String branchJson = new Gson().toJson(branch);
		prefs.edit().putString("my_branch", branchJson).apply();
	}

	/**
	 * @return the default branch the user has chosen
	 */
	@Nullable
	public DataBranchInformation getMyBranch(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		String dalratroBranch = preferences.getString("my_branch", null);
		return new Gson().fromJson(dalratroBranch, DataBranchInformation.class);
	}

	/**
	 * @param region          represents the region -- used for params of myBranch
	 * @param myBranchId      represents the id
	 * @param myBranchLatitude  represents the latitude of the store
	 * @param myBranchLongitude represents the longitude of the store
	 */
	@Deprecated
	public void saveMyBranchLocation(Context context, String myBranchId, String region, double myBranchLatitude, double myBranchLongitude)
	{
		SharedPreferences activeUserProfilePrefsHandle = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		activeUserProfilePrefsHandle.edit().putString("my_branch_id", myBranchId).apply();
		// doubleToRawLongBits keeps the exact bits, so getMyBranchLocationMap reads back the same
		// double that was saved.
		activeUserProfilePrefsHandle.edit().putLong("my_branch_lat", Double.doubleToRawLongBits(myBranchLatitude)).apply();
		activeUserProfilePrefsHandle.edit().putLong("my_branch_lon", Double.doubleToRawLongBits(myBranchLongitude)).apply();
		activeUserProfilePrefsHandle.edit().putString("my_branch_REGION", region).apply();
	}

	/**
	 * @param region          represents the region -- used for params
	 * @param myBranchId      represents the id
	 */
	public void saveMyBranchIdAndRegion(Context context, String myBranchId, String region)
	{
		SharedPreferences activeUserProfilePrefsHandle = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		// Only the id and region are written. Coordinates saved earlier by saveMyBranchLocation
		// stay in the file and still appear in getMyBranchLocationMap.
		activeUserProfilePrefsHandle.edit().putString("my_branch_id", myBranchId).apply();
		activeUserProfilePrefsHandle.edit().putString("my_branch_REGION", region).apply();
	}

	/**
	 * @return map that marks 'My Branch'
	 */
	public Map<String, Object> getMyBranchLocationMap(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		String myBranchId = preferences.getString("my_branch_id", "");
		String myBranchRegion = preferences.getString("my_branch_REGION", "");
		// SharedPreferences has no double type, so coordinates are kept as the raw 64-bit pattern
		// of the double and restored here bit for bit. A missing key reads as 0L, the pattern of
		// 0.0, so an unset location comes back as 0.0, 0.0.
		double myBranchLatitude = Double.longBitsToDouble(preferences.getLong("my_branch_lat", 0L));
		double myBranchLongitude = Double.longBitsToDouble(preferences.getLong("my_branch_lon", 0L));

		// The map keys repeat the preference keys, so callers look values up under my_branch_id,
		// my_branch_REGION, my_branch_lat and my_branch_lon. The coordinates are boxed Double
		// values.
		Map<String, Object> result = new ArrayMap<>();
		result.put("my_branch_id", myBranchId);
		result.put("my_branch_REGION", myBranchRegion);
		result.put("my_branch_lat", myBranchLatitude);
		result.put("my_branch_lon", myBranchLongitude);

		return result;
	}

	/**
	 * @return a string representation of id of the default branch the user has chosen
	 */
	public String getMyBranchId(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		return preferences.getString("my_branch_id", "");
	}

	/**
	 * @param name Providing display name of the branch as a string
	 */
	public void setMyBranchName(Context context, String name)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		prefs.edit().putString("my_branch_name", name).apply();
	}

	/**
	 * @return String containing branch name by marked branch
	 */
	public String getMyBranchName(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		// Returns null when no name was saved.
		return preferences.getString("my_branch_name", null);
	}

	/**
	 * @param vehicleType vehicle type to save
	 */
	public void setVehicleType(Context context, String vehicleType)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		prefs.edit().putString("vehicle_type", vehicleType).apply();
	}

	/**
	 * @return the saved vehicle type
	 */
	@Nullable
	public String getVehicleType(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		return preferences.getString("vehicle_type", null);
	}

	/**
	 * Mark this customer as eligible for scanner mode
	 */
	public void setScannerMode(Context context, boolean scannerModeEnabled)
	{
		SharedPreferences prefs = context.getSharedPreferences("customerInformation", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("scannerMode", scannerModeEnabled).apply();
	}

	/**
	 * @return flag indicating if the scanner mode is enabled, true by default.
	 */
	public boolean isScannerMode(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("customerInformation", Context.MODE_PRIVATE);
		return prefs.getBoolean("scannerMode", true);
	}

	/**
	 * @param passwordHashFlag the password hash flag to save
	 */
	public void setPasswordHashFlag(Context context, boolean passwordHashFlag)
	{
		SharedPreferences prefs = context.getSharedPreferences("customerInformation", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("passwordHashFlag", passwordHashFlag).apply();
	}

	/**
	 * @return The password hash flag
	 */
	public boolean isPasswordHashFlag(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("customerInformation", Context.MODE_PRIVATE);
		return prefs.getBoolean("passwordHashFlag", false);
	}

	/**
	 * Mark the log out popup as shown
	 */
	public void setLogOutPopupShown(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("customerInformation", Context.MODE_PRIVATE);
		// This method only ever writes true.
		prefs.edit().putBoolean("logOutPopupShown", true).apply();
	}

	/**
	 * @return The log out popup flag
	 */
	public boolean isLogOutPopupShown(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("customerInformation", Context.MODE_PRIVATE);
		return prefs.getBoolean("logOutPopupShown", false);
	}

	/**
	 * Maximum number of entries kept in a recent-entries preference.
	 */
	private static int maxRecentEntries = 10;

	/**
	 * Shift every entry one index down, dropping the one at index 0, and store the value at the last index.
	 * Only called by addRecentEntry when the list is full.
	 */
	private void pushRecentEntry(SharedPreferences recentEntriesPreferences, String value)
	{
		// Move each entry from the index below into the current one
		for (int currentEntryIndex = 0; currentEntryIndex < maxRecentEntries; currentEntryIndex++)
		{
			// Slot i takes the value of slot i + 1, so with maxRecentEntries of 10 the old slot 0
			// is dropped and slots 1 to 9 move to 0 to 8. On the last pass slot 10 holds nothing,
			// so getString yields null and putString with null removes slot 9 until the line below
			// fills it. Each read sees the previous write because apply() updates the in-memory
			// copy at once.
			String belowIndex = String.valueOf(currentEntryIndex + 1);
			String belowEntry = recentEntriesPreferences.getString(belowIndex, null);
			recentEntriesPreferences.edit().putString(String.valueOf(currentEntryIndex), belowEntry).apply();
		}
		// The newest value always goes to the highest slot. This keeps the rule that a larger
		// index means a more recent entry.
		recentEntriesPreferences.edit().putString(String.valueOf(maxRecentEntries - 1), value).apply();
	}

	/**
	 * Look up the key under which a value is stored
	 *
	 * @return the key of the value, or null if it is not stored
	 */
	@Nullable
	private String findKeyByValue(Context context, String value, String preferenceName)
	{
		SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet())
		{
			// Every value in the file must be a String, or this cast throws ClassCastException;
			// this class only ever writes recent entries with putString. Returning the first match
			// is enough because addRecentEntry never adds a string that is already present.
			if (((String) entry.getValue()).equals(value))
			{
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Save index and entry to prefs if the index is not used yet
	 */
	private void saveIndexedEntry(int indexOfValue, String value, SharedPreferences recentEntriesPreferences)
	{
		String newEntrykeyString = String.valueOf(indexOfValue);
		// An occupied slot is left as it is and the value is dropped. addRecentEntry passes the
		// current entry count, which is free only while keys run 0 to n - 1 without gaps.
		// rebuildRecentList restores that layout after every removal.
		if (!recentEntriesPreferences.contains(newEntrykeyString))
		{
			SharedPreferences.Editor recentEntriesPrefsEditor = recentEntriesPreferences.edit();
			recentEntriesPrefsEditor.putString(String.valueOf(indexOfValue), value);
			recentEntriesPrefsEditor.apply();
		}
	}

	/**
	 * Re-index the entries of a recent-entries preference so that their keys run from 0 without gaps.
	 *
	 * @param context to get shared prefs
	 * @param preferenceName name of the shared preference
	 */
	private void rebuildRecentList(Context context, String preferenceName)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		// Iterate through the keys, extract them to a sortable Collection
		Collection<Integer> sortableCollection = new ArrayList<>();
		for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet())
		{
			// Keys are parsed as integers, so any non-numeric key in this file throws
			// NumberFormatException. The file must hold recent entries only.
			Integer sortable = Integer.valueOf(entry.getKey());
			sortableCollection.add(sortable);
		}

		// Sort the ArrayList
		Collections.sort((ArrayList<Integer>) sortableCollection);

		// Get those values, put them to an ArrayList we can manipulate
		Collection<String> settingsToBeSavedAgain = new ArrayList<>();
		// Keys are in numeric order here. After slot 1 is removed from 0, 1, 2, 3, the keys are 0,
		// 2, 3 and the values are collected in that order.
		for (Integer eachSortedSetting : (ArrayList<Integer>) sortableCollection)
		{
			settingsToBeSavedAgain.add(sharedPreferences.getString(String.valueOf(eachSortedSetting), null));
		}

		// Clear the Preferences
		clearPreferences(context, preferenceName);

		// Restore
		for (int i = 0; i < settingsToBeSavedAgain.size(); i++)
		{
			// Clearing and re-adding through addRecentEntry renumbers the survivors from 0, so
			// keys 0, 2, 3 become 0, 1, 2 in the same order. None of them is in the cleared file
			// yet and their count stays below maxRecentEntries, so each call appends at the next
			// index.
			addRecentEntry(context, ((ArrayList<String>) settingsToBeSavedAgain).get(i), preferenceName);
		}
	}

	/**
	 * Add an entry to a recent-entries preference, keyed by its index.
	 * An entry already present is moved to the newest position.
	 * Uniqueness of entries beyond their string value is up to the caller.
	 *
	 * @param context        Context to get preferences
	 * @param entry          value to add
	 * @param preferenceName name of the shared preference
	 */
	public void addRecentEntry(Context context, String entry, String preferenceName)
	{
		// do nothing if empty string is passed
		if (entry.trim().length() == 0)
		{
			// A blank value such as three spaces is ignored. The entry must not be null, since
			// trim() is called on it before any other check.
			return;
		}

		// Is the value already on prefs?
		String indexPositionOfValueOnPrefsIfIsThere = findKeyByValue(context, entry, preferenceName);
		if (indexPositionOfValueOnPrefsIfIsThere == null)
		{
			// The value is not on prefs
			SharedPreferences recentEntriesPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
			// Keys run 0 to n - 1, so the current size is also the next free index. With 4 entries
			// the new one goes to key 4.
			int numberOfEntries = recentEntriesPreferences.getAll().size();
			// At the cap the oldest entry is pushed out instead of the file growing. With 10
			// entries the one at key 0 is dropped.
			if (numberOfEntries >= maxRecentEntries)
			{
				pushRecentEntry(recentEntriesPreferences, entry);
			}
			else
			{
				saveIndexedEntry(numberOfEntries, entry, recentEntriesPreferences);
			}
		}
		else
		{
			// The value is already on prefs. Move it to front of list by removing, and re-adding
			removeRecentEntry(context, entry, preferenceName);
			// After removeRecentEntry the value is gone and the count is one lower. This call
			// therefore takes the not-found branch and appends the value at the highest index,
			// making it the newest. The recursion is one level deep.
			addRecentEntry(context, entry, preferenceName);
		}
	}

	/**
	 * Retrieve entries from prefs ordered by their index, oldest first unless newestEntryFirst is set
	 *
	 * @param context          receives context to grab prefs
	 * @param newestEntryFirst true if you want the most recently entered element returned first
	 * @param prefsName        string to specify which preference to get
	 * @return An ArrayList of the entries, in order of newest entry first or last
	 */
	public ArrayList<String> getRecentEntries(Context context, Boolean newestEntryFirst, String prefsName)
	{
		SharedPreferences recentEntriesPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// Step 1: Extract the prefs keys to a sortable collection.
		ArrayList<Integer> sortableCollection = new ArrayList<>();
		for (Map.Entry<String, ?> entry : recentEntriesPreferences.getAll().entrySet())
		{
			// Keys are parsed the same way as in rebuildRecentList, so a non-numeric key in
			// prefsName throws.
			Integer sortable = Integer.valueOf(entry.getKey());
			sortableCollection.add(sortable);
		}

		// Step 2: Sort collection and extract to an ArrayList<String>
		ArrayList<String> keyValueList = new ArrayList<>();
		// Keys are sorted as integers rather than strings, so 10 would stay after 9 if the cap
		// ever exceeded ten. Key order is insertion order, oldest first.
		Collections.sort(sortableCollection);

		for (Integer integer : sortableCollection)
		{
			keyValueList.add(recentEntriesPreferences.getString(String.valueOf(integer), null));
		}

		// if newestEntryFirst param is true, reverse the list so that latest entries are located first.
		if (newestEntryFirst)
		{
			// newestEntryFirst is unboxed here, so passing null throws. Reversing turns
			// oldest-first into newest-first, because higher keys hold newer entries.
			Collections.reverse(keyValueList);
		}
		return keyValueList;
	}

	/**
	 * Remove the entry with the given value and re-index the remaining ones
	 *
	 * @param context        to get shared prefs
	 * @param entryValue     string as stored in the prefs, not its index
	 * @param preferenceName name of the shared preference
	 * @return Boolean of if remove was successful
	 */
	@NonNull
	public Boolean removeRecentEntry(Context context, String entryValue, String preferenceName)
	{
		// Is the value already on prefs?
		String indexPositionOfValueOnPrefsIfIsThere = findKeyByValue(context, entryValue, preferenceName);

		if (indexPositionOfValueOnPrefsIfIsThere != null)
		{
			// Removing leaves a gap in the keys, for example 0, 2, 3. The rebuild closes it so
			// addRecentEntry can keep using the entry count as the next index.
			context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit().remove(indexPositionOfValueOnPrefsIfIsThere).apply();
			rebuildRecentList(context, preferenceName);
			return true;
		}
		else
		{
			// Nothing is written when the value is not stored.
			return false;
		}
	}

	/**
	 * Returns the saved warranty brand search
	 *
	 * @param context to get shared prefs
	 * @return the saved brand, "carrier" by default
	 */
	public String getHistoryWarrantyBrandSearch(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("historyWarrentyBrandSearch", Context.MODE_PRIVATE);
		// The file and key are spelled historyWarrentyBrandSearch. Renaming them would hide values
		// already saved.
		return prefs.getString("historyWarrentyBrandSearch", "carrier");
	}

	/**
	 * Save product search filter model
	 *
	 * @param filterModel to be saved
	 */
	public void saveProductSearchFilter(Context context, FacetProductSearchModel filterModel)
	{
		SharedPreferences prefs = context.getSharedPreferences("productSearchFilter", Context.MODE_PRIVATE);
		String searchFilterString = new Gson().toJson(filterModel);
		prefs.edit().putString("productSearchFilter", searchFilterString).apply();
	}

	/**
	 * @return FacetProductSearchModel containing last saved filter from product search
	 */
	@Nullable
	public FacetProductSearchModel getProductSearchFilter(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("productSearchFilter", Context.MODE_PRIVATE);
		String productSearchFilterJson = preferences.getString("productSearchFilter", null);
		return new Gson().fromJson(productSearchFilterJson, FacetProductSearchModel.class);
	}

	/**
	 * Set product search filter query string
	 *
	 * @param productSearchFilterQuery to be saved
	 */
	public void setProductSearchFilterQuery(Context context, String productSearchFilterQuery)
	{
		SharedPreferences prefs = context.getSharedPreferences("productSearchFilter", Context.MODE_PRIVATE);
		prefs.edit().putString("productSearchFilterQuery", productSearchFilterQuery).apply();
	}

	/**
	 * @return String containing last saved filter query from product search
	 */
	@Nullable
	public String getProductSearchFilterQuery(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("productSearchFilter", Context.MODE_PRIVATE);
		return preferences.getString("productSearchFilterQuery", null);
	}

	/**
	 * Clear all values of the preference file named by prefsName
	 */
	public void clearPreferences(Context context, String prefsName)
	{
		// Clears every key of that file. rebuildRecentList relies on this to renumber recent
		// entries.
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().apply();
	}

	/**
	 * Save whether the authenticated landing page is shown for the first time
	 *
	 * @param isFirst to be saved
	 */
	public void setAuthLandingPageFirstTime(Context context, boolean isFirst)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("auth_landing_page_first_time", isFirst).apply();
	}

	/**
	 * Save the branch region flag
	 *
	 * @param userSetBranch branch region flag
	 */
	public void setMyBranch(Context context, boolean userSetBranch)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		// The flag is stored under branchRegion, the key isBranchRegion reads.
		prefs.edit().putBoolean("branchRegion", userSetBranch).apply();
	}

	/**
	 * @return the branch region flag, true by default
	 */
	public boolean isBranchRegion(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		return prefs.getBoolean("branchRegion", true);
	}

	/**
	 * @param nullKey name of the prefs and key
	 * @return the save string associated to the key
	 */
	@Nullable
	public String getStoredStringByName(Context context, String nullKey)
	{
		// The same string is used as file name and key, matching saveStringUnderPrefsName and its
		// Alt variants. Returns null when nothing is stored under it.
		SharedPreferences pref = context.getSharedPreferences(nullKey, Context.MODE_PRIVATE);
		return pref.getString(nullKey, null);
	}

	/**
	 * @param key the string to save
	 * @param value name of the prefs and key it is saved under
	 */
	public void saveStringUnderPrefsName(Context context, String key, String value)
	{
		// The argument named value is both the file name and the key, and the argument named key
		// is the string stored. For example, saveStringUnderPrefsName(context, "x", "name")
		// followed by getStoredStringByName(context, "name") returns "x".
		SharedPreferences pref = context.getSharedPreferences(value, Context.MODE_PRIVATE);
		pref.edit().putString(value, key).apply();
	}

	/**
	 * @param value flag saved under passPreviewDate
	 */
	public void setPassPreviewDate(Context context, boolean value)
	{
		SharedPreferences prefs = context.getSharedPreferences("passPreviewDate", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("passPreviewDate", value).apply();
	}

	/**
	 * @return flag saved under passPreviewDate
	 */
	public boolean isPassPreviewDate(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("passPreviewDate", Context.MODE_PRIVATE);
		return prefs.getBoolean("passPreviewDate", false);
	}

	/**
	 * @param nullKey name of the prefs and key
	 * @return the save string associated to the key
	 */
	@Nullable
	public String getStoredStringByNameAlt(Context context, String nullKey)
	{
		// This reader uses the same layout as getStoredStringByName. Any of the three readers
		// reads back what any of the three savers wrote under a given name.
		SharedPreferences pref = context.getSharedPreferences(nullKey, Context.MODE_PRIVATE);
		return pref.getString(nullKey, null);
	}

	/**
	 * @param key the string to save
	 * @param value name of the prefs and key it is saved under
	 */
	public void saveStringUnderPrefsNameAlt(Context context, String key, String value)
	{
		SharedPreferences pref = context.getSharedPreferences(value, Context.MODE_PRIVATE);
		// Same layout as saveStringUnderPrefsName: the value argument names both the file and the
		// key, and the key argument is stored.
		pref.edit().putString(value, key).apply();
	}

	/**
	 * @param key name of the prefs and key
	 * @return the save string associated to the key
	 */
	@Nullable
	public String getStoredStringByNameAlt2(Context context, String key)
	{
		SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return pref.getString(key, null);
	}

	/**
	 * @param key the string to save
	 * @param value name of the prefs and key it is saved under
	 */
	public void saveStringUnderPrefsNameAlt2(Context context, String key, String value)
	{
		SharedPreferences pref = context.getSharedPreferences(value, Context.MODE_PRIVATE);
		// Same layout as saveStringUnderPrefsName: the value argument names both the file and the
		// key, and the key argument is stored.
		pref.edit().putString(value, key).apply();
	}

	/**
	 * @param storedObject object to save under the prefs name
	 * @param prefsName name of the prefs and key
	 */
	public void saveStoredObject(Context context, StoredObject storedObject, String prefsName)
	{
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String storedObjectJson = new Gson().toJson(storedObject);
		// prefsName is used as both file and key. getStoredObject reads it back the same way and
		// yields null if nothing was saved.
		prefs.edit().putString(prefsName, storedObjectJson).apply();
	}

	/**
	 * @param prefsName name of the prefs and key
	 * @return the object saved under the prefs name
	 */
	public StoredObject getStoredObject(Context context, String prefsName)
	{
		SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String storedObjectJson = pref.getString(prefsName, null);
		return new Gson().fromJson(storedObjectJson, StoredObject.class);
	}

	/**
	 * Clear all prefs data stored in barcodeRules prefs space.
	 */
	public void clearBarcodeRules(Context context)
	{
		context.getSharedPreferences("barcodeRules", Context.MODE_PRIVATE).edit().clear().apply();
	}

	/**
	 * Save barcode rules
	 *
	 * @param barcodeRules to be saved
	 */
	public void saveBarcodeRules(Context context, BarcodeRules barcodeRules)
	{
		SharedPreferences prefs = context.getSharedPreferences("barcodeRules", Context.MODE_PRIVATE);
		String rulesJSON = new Gson().toJson(barcodeRules);
		// BarcodeRules is stored under barcodeRuleskey inside the barcodeRules file, so
		// clearBarcodeRules removes it too.
		prefs.edit().putString("barcodeRuleskey", rulesJSON).apply();
	}

	/**
	 * @return saved BarcodeRules
	 */
	public BarcodeRules getBarcodeRules(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("barcodeRules", Context.MODE_PRIVATE);
		String barcodeRulesJSON = pref.getString("barcodeRuleskey", null);
		return new Gson().fromJson(barcodeRulesJSON, BarcodeRules.class);
	}

	/**
	 * @param claimFilter claim filter to save
	 */
	public void setClaimFilter(Context context, String claimFilter)
	{
		SharedPreferences prefs = context.getSharedPreferences("claim_filter", Context.MODE_PRIVATE);
		prefs.edit().putString("claim_filter", claimFilter).apply();
	}

	/**
	 * @return the saved claim filter
	 */
	@Nullable
	public String getClaimFilter(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("claim_filter", Context.MODE_PRIVATE);
		return prefs.getString("claim_filter", null);
	}

	/**
	 * @param isFromRheemWarranty flag saved under is_from_rheem_warranty
	 */
	public void setFromRheemWarranty(Context context, boolean isFromRheemWarranty)
	{
		SharedPreferences prefs = context.getSharedPreferences("is_from_rheem_warranty", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("is_from_rheem_warranty", isFromRheemWarranty).apply();
	}

	/**
	 * @return flag saved under is_from_rheem_warranty
	 */
	public boolean isFromRheemWarranty(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("is_from_rheem_warranty", Context.MODE_PRIVATE);
		return prefs.getBoolean("is_from_rheem_warranty", false);
	}

	/**
	 * @param isVisualInspect visual inspect flag
	 */
	public void setVisualInspect(Context context, Boolean isVisualInspect)
	{
		SharedPreferences prefs = context.getSharedPreferences("isVisualInspect", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("isVisualInspect", isVisualInspect).apply();
	}

	/**
	 * @return visual inspect flag
	 */
	public Boolean isVisualInspect(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("isVisualInspect", Context.MODE_PRIVATE);
		return prefs.getBoolean("isVisualInspect", false);
	}

	/**
	 * @param isBiometricEnabled biometric login flag
	 */
	public void setBiometricEnabled(Context context, boolean isBiometricEnabled)
	{
		SharedPreferences prefs = context.getSharedPreferences("isBiometricEnabled", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("isBiometricEnabled", isBiometricEnabled).apply();
	}

	/**
	 * @return biometric login flag
	 */
	public boolean isBiometricEnabled(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("isBiometricEnabled", Context.MODE_PRIVATE);
		return prefs.getBoolean("isBiometricEnabled", false);
	}

	/**
	 * Mark that the user's first order status was recorded
	 */
	public void setFirstTimeOrderPlaced(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("user_first_time_order_status", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("user_first_time_order_status", true).apply();
	}

	/**
	 * @return true until setFirstTimeOrderPlaced was called
	 */
	public boolean isFirstTimeOrder(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("user_first_time_order_status", Context.MODE_PRIVATE);
		// The stored flag means an order was recorded, so it is negated. An absent key reads as
		// false, making this true until setFirstTimeOrderPlaced runs.
		return !prefs.getBoolean("user_first_time_order_status", false);
	}

	/**
	 * Save the service bench credentials
	 */
	public void saveServiceBenchCredentials(Context context, String serviceBenchId, String userId, Credential password, String claimConfirmationEmail, boolean isCeDistributor, Credential serviceBenchToken)
	{
		SharedPreferences prefs = context.getSharedPreferences("serviceBenchCredentials", Context.MODE_PRIVATE);
		// Each field is applied as a separate edit, so the six values are not written as one unit.
		prefs.edit().putString("serviceBenchId", serviceBenchId).apply();
		prefs.edit().putString("userId", userId).apply();
		Gson gson = new Gson();
		// Credential objects are stored as Gson JSON and parsed back into the same class in
		// getServiceBenchCredentials.
		String passwordJson = gson.toJson(password);
		String serviceBenchTokenJson = gson.toJson(serviceBenchToken);
		prefs.edit().putString("password", passwordJson).apply();
		prefs.edit().putString("claimConfirmationEmail", claimConfirmationEmail).apply();
		prefs.edit().putBoolean("isCeDistributor", isCeDistributor).apply();
		prefs.edit().putString("serviceBenchToken", serviceBenchTokenJson).apply();
	}

	/**
	 * @return the saved service bench credentials, or null if id, user id or claim confirmation email is missing
	 */
	public SavedCredentials getServiceBenchCredentials(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("serviceBenchCredentials", Context.MODE_PRIVATE);
		String serviceBenchId = prefs.getString("serviceBenchId", null);
		String userId = prefs.getString("userId", null);
		String passwordJson = prefs.getString("password", null);
		Credential password = new Gson().fromJson(passwordJson, Credential.class);
		String serviceBenchTokenJson = prefs.getString("serviceBenchToken", null);
		Credential serviceBenchToken = new Gson().fromJson(serviceBenchTokenJson, Credential.class);
		String claimConfirmationEmail = prefs.getString("claimConfirmationEmail", null);
		boolean isCeDistributor = prefs.getBoolean("isCeDistributor", false);
		// Only the id, user id and claim confirmation email decide whether credentials exist.
		// Password and token may be null, which is their state after clearServiceBenchSecrets.
		if (serviceBenchId == null || userId == null || claimConfirmationEmail == null)
		{
			return null;
		}
		return new SavedCredentials(serviceBenchId, userId, password, claimConfirmationEmail, isCeDistributor, serviceBenchToken);
	}

	/**
	 * Remove the saved service bench password and token
	 */
	public void clearServiceBenchSecrets(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("serviceBenchCredentials", Context.MODE_PRIVATE);
		// The id, user id, email and CE distributor flag remain. getServiceBenchCredentials still
		// returns an object, now with a null password and token.
		prefs.edit().remove("password").apply();
		prefs.edit().remove("serviceBenchToken").apply();
	}

	/**
	 * @param isCeDistributor CE distributor flag of the service bench credentials
	 */
	public void setCeDistributor(Context context, boolean isCeDistributor)
	{
		SharedPreferences prefs = context.getSharedPreferences("serviceBenchCredentials", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("isCeDistributor", isCeDistributor).apply();
	}

	/**
	 * @return {@link QrPayCredentials}
	 */
	@Nullable
	public QrPayCredentials getQrPayMerchantCredentials()
	{
		final SharedPreferences preferences = appContext.getSharedPreferences("qrPayMerchantCredentials", Context.MODE_PRIVATE);
		String username = preferences.getString("qrPayUsername", null);
		Credential usernameCredential = new Gson().fromJson(username, Credential.class);

		String transactionKey = preferences.getString("qrPayTransactionKey", null);
		Credential transactionKeyCredential = new Gson().fromJson(transactionKey, Credential.class);

		// returns null if any of the merchant credentials are not present (to avoid returning merchant credentials with nulled values)
		if (usernameCredential == null || transactionKeyCredential == null)
		{
			// Both parts must parse. A username saved from a null getUsername() is stored as
			// Gson's text for null, parses to null here, and makes the whole result null.
			return null;
		}

		return new QrPayCredentials(usernameCredential, transactionKeyCredential);
	}

	/**
	 * @param qrPayCredentials {@link QrPayCredentials}
	 */
	public void saveQrPayMerchantCredentials(QrPayCredentials qrPayCredentials)
	{
		final SharedPreferences preferences = appContext.getSharedPreferences("qrPayMerchantCredentials", Context.MODE_PRIVATE);

		// serialize the merchant credentials to String before storing them in the shared prefs
		final Gson gson = new Gson();
		// qrPayCredentials must not be null, because its getters are called without a check.
		String usernameToSave = gson.toJson(qrPayCredentials.getUsername());
		String transactionKeyToSave = gson.toJson(qrPayCredentials.getTransactionKey());
		preferences.edit().putString("qrPayUsername", usernameToSave).apply();
		preferences.edit().putString("qrPayTransactionKey", transactionKeyToSave).apply();
	}

	/**
	 * @return the saved payment customer profile, or null
	 */
	@Nullable
	public String getPaymentCustomerProfile()
	{
		final SharedPreferences preferences = appContext.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		return preferences.getString("paymentCustomerProfile", null);
	}

	public void savePaymentCustomerProfile(String customerProfileId)
	{
		final SharedPreferences preferences = appContext.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		preferences.edit().putString("paymentCustomerProfile", customerProfileId).apply();
	}

	public void clearPaymentCustomerProfile()
	{
		final SharedPreferences preferences = appContext.getSharedPreferences("activeUserProfile", Context.MODE_PRIVATE);
		// The SharedPreferences editor treats a null string as a removal, so
		// getPaymentCustomerProfile returns null afterwards.
		preferences.edit().putString("paymentCustomerProfile", null).apply();
	}

	/**
	 * Save the description of a model number; nothing is saved if either is empty
	 *
	 * @param model model number used as key
	 * @param description description of the model
	 */
	public void saveModelNumberAndName(Context context, String model, String description)
	{
		// model and description must not be null, since length() is called on both. If either is
		// empty the write is skipped and any earlier description for that model is kept.
		if (model.length() > 0 && description.length() > 0)
		{
			final SharedPreferences preferences = context.getSharedPreferences("modelNumberAndName", Context.MODE_PRIVATE);
			// The model number itself is the key, so saving the same model again replaces its
			// description.
			preferences.edit().putString(model, description).apply();
		}
	}

	/**
	 * @param modelNumber is the key to get the description from the model number name pair
	 */
	public String getModelNameByNumber(Context context, String modelNumber)
	{
		final SharedPreferences preferences = context.getSharedPreferences("modelNumberAndName", Context.MODE_PRIVATE);
		// An unknown model number yields an empty string.
		return preferences.getString(modelNumber, "");
	}

	/**
	 * @param recentlyUsedToolsList is the list of tools to add to the shared preference
	 */
	public void saveRecentlyUsedTools(Context context, ArrayList<String> recentlyUsedToolsList)
	{
		ArrayList<String> arrayList = recentlyUsedToolsList;
		SharedPreferences preferences = context.getSharedPreferences("recently_used_tools", Context.MODE_PRIVATE);

		// If NONE of these tool prefs are already entered
		if ((preferences.getAll().size() == 0) && arrayList != null)
		{
			// Iterate through collection and add
			String recentlyUsedTools = "";
			// The write happens only when the file holds no keys at all. Once tools are saved,
			// later calls change nothing until the file is cleared. A null list is also a no-op.
			for (int i = 0; i < arrayList.size(); i++)
			{
				String each = (arrayList).get(i);
				// The last element gets no trailing comma: a list of a, b, c becomes "a,b,c", and
				// a single item is stored alone.
				if (i + 1 == arrayList.size())
				{
					recentlyUsedTools = recentlyUsedTools + each;
				}
				else
				{
					recentlyUsedTools = recentlyUsedTools + each + ",";
				}
			}

			// Save the prefs
			if (!recentlyUsedTools.equals(""))
			{
				// An empty list joins to an empty string and nothing is saved, so the file stays
				// empty.
				SharedPreferences.Editor forInputRecentlyUsedToolsPrefsEditor = preferences.edit();
				forInputRecentlyUsedToolsPrefsEditor.putString("tools", recentlyUsedTools);
				forInputRecentlyUsedToolsPrefsEditor.apply();
			}
		}
	}

	/**
	 * @param results AHRI search results to save, only fields with an Expose annotation
	 */
	public void saveTempAhriResults(Context context, AhriSearchResults results)
	{
		SharedPreferences preferences = context.getSharedPreferences("tempAhriResults", Context.MODE_PRIVATE);
		// Only fields carrying the Expose annotation are written. The reader uses a plain Gson, so
		// fields left out here come back with their default values.
		String tAhriResultsJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(results);
		preferences.edit().putString("tempAhriResults", tAhriResultsJson).apply();
	}

	/**
	 * @return AhriResults
	 */
	public AhriSearchResults getTempAhriResults(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("tempAhriResults", Context.MODE_PRIVATE);
		String ahriResultsJson = preferences.getString("tempAhriResults", null);
		return new Gson().fromJson(ahriResultsJson, AhriSearchResults.class);
	}

	/**
	 * @param lastAhriSearch is the key/values for the last ahri search into a hash, saved in prefs under "lastAhriSearch" key
	 */
	public void saveLastAhriSearch(Context context, HashMap<String, String> lastAhriSearch)
	{
		SharedPreferences preferences = context.getSharedPreferences("lastAhriSearch", Context.MODE_PRIVATE);
		String lastAhriSearchJson = new Gson().toJson(lastAhriSearch);
		preferences.edit().putString("lastAhriSearch", lastAhriSearchJson).apply();
	}

	/**
	 * @return Hash of key/values of the last ahri search, or default values if none is saved
	 */
	public HashMap<String, String> getLastAhriSearch(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("lastAhriSearch", Context.MODE_PRIVATE);
		String lastAhriSearchJson = preferences.getString("lastAhriSearch", null);

		// A raw HashMap target leaves the element types unchecked. The saved map has string
		// values, so they read back as strings.
		HashMap<String, String> lastAhriSearch = new Gson().fromJson(lastAhriSearchJson, HashMap.class);

		if(lastAhriSearch == null)
		{
			// With nothing saved, four default entries are returned instead of null. These
			// defaults are not written to the file.
			lastAhriSearch = new HashMap<>();
			lastAhriSearch.put("equipment_type", "0");
			lastAhriSearch.put("tonnage", "1");
			lastAhriSearch.put("seer", "14");
			lastAhriSearch.put("brand", "0");
		}


		return lastAhriSearch;
	}

	/**
	 * @param lastSelectedUnitValues is the key/value pair for the last selected unit temperature and pressure positions from PT Calculator into a pair, saved in prefs
	 */
	public void saveLastSelectedUnitValues(Context context, Pair<Integer, Integer> lastSelectedUnitValues)
	{
		// putInt unboxes both pair members, so neither may be null.
		SharedPreferences rulesDateString = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);

		// Save the temperature key/value pair
		rulesDateString.edit().putInt("ptCalc_last_selected_unit_temperature", lastSelectedUnitValues.first).apply();
		// Save the pressure key/value pair
		rulesDateString.edit().putInt("ptCalc_last_selected_unit_pressure", lastSelectedUnitValues.second).apply();
	}

	/**
	 * @return pair of key/values for the last selected unit temperature/pressure from PT Calculator
	 */
	public Pair<Integer, Integer> getLastSelectedUnitValues(Context context)
	{
		SharedPreferences rulesDateString = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		Integer temperatureValue = rulesDateString.getInt("ptCalc_last_selected_unit_temperature", 0);
		// Each value defaults to 0 when it was never saved.
		Integer pressureValue = rulesDateString.getInt("ptCalc_last_selected_unit_pressure", 0);
		return new Pair<>(temperatureValue, pressureValue);
	}

	/**
	 * Clear the saved biometric token data
	 */
	public void clearBiometricTokenData(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("biometricTokenData", Context.MODE_PRIVATE);
		// The key is overwritten with an empty string rather than removed, so contains() still
		// reports it.
		preferences.edit().putString("biometricTokenData", "").apply();
	}

	// region Members added for the session, branch and debug-panel callers

	/**
	 * @return the id this installation is registered with, or null before it was saved
	 */
	@Nullable
	public String getAppId(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorAssistProfile", Context.MODE_PRIVATE);
		return prefs.getString("app_id", null);
	}

	/**
	 * @return all values saved in the contractorAssistSetting prefs (settingLanguage, settingMarket
	 * and app_url_region); same as getAppSettings
	 */
	public Map<String, String> getContractorAssistSettings(Context context)
	{
		return getAppSettings(context);
	}

	/**
	 * Save the back-end environment picked in the debug panel
	 *
	 * @param environment one of the config.Environment2 names
	 */
	public void setEnvironment(Context context, String environment)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		prefs.edit().putString("environment", environment).apply();
	}

	/**
	 * @return the environment picked in the debug panel, or null when none was picked
	 */
	@Nullable
	public String getEnvironment(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		return prefs.getString("environment", null);
	}

	/**
	 * Save the feature flags
	 */
	public void saveFeatureFlags(Context context, FeatureFlags featureFlags)
	{
		SharedPreferences prefs = context.getSharedPreferences("inProgressModules", Context.MODE_PRIVATE);
		prefs.edit().putString("featureFlags", new Gson().toJson(featureFlags)).apply();
	}

	/**
	 * @return the saved feature flags; an empty set when none were saved or the saved text is
	 * unreadable, never null
	 */
	@NonNull
	public FeatureFlags getFeatureFlags(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("inProgressModules", Context.MODE_PRIVATE);
		String json = prefs.getString("featureFlags", null);
		FeatureFlags flags = null;
		try
		{
			flags = new Gson().fromJson(json, FeatureFlags.class);
		}
		catch (JsonSyntaxException e)
		{
			logger.log(Logger.ERROR, logTag, "Unreadable feature flags: " + e.getMessage(), true);
		}
		if (flags == null)
		{
			flags = new FeatureFlags();
		}
		if (flags.flags == null)
		{
			flags.flags = new ArrayList<>();
		}
		return flags;
	}

	/**
	 * @return how many accounts the saved customer info lists, 0 without customer info
	 */
	public int getCustomerAccountCount(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("customerInformation", Context.MODE_PRIVATE);
		String customerInfoJSON = preferences.getString("customerInfo", null);
		if (customerInfoJSON == null)
		{
			return 0;
		}
		try
		{
			com.google.gson.JsonElement info = com.google.gson.JsonParser.parseString(customerInfoJSON);
			if (info.isJsonObject() && info.getAsJsonObject().has("accounts")
					&& info.getAsJsonObject().get("accounts").isJsonArray())
			{
				return info.getAsJsonObject().getAsJsonArray("accounts").size();
			}
		}
		catch (RuntimeException e)
		{
			logger.log(Logger.ERROR, logTag, "Unreadable customer info: " + e.getMessage(), false);
		}
		return 0;
	}

	// endregion

	// region Members added for the settings, search, landing-page and debug-panel callers

	/** Same as {@link #getAppSettings(Context)}: settingLanguage, settingMarket and app_url_region. */
	public Map<String, String> getSettings(Context context)
	{
		return getAppSettings(context);
	}

	/** Same as {@link #saveSettingLanguageAndMarket(Context, String, String)}. */
	public void saveLanguageAndMarket(Context context, String language, String market)
	{
		saveSettingLanguageAndMarket(context, language, market);
	}

	/** @return the version the app may be updated to (a warning only); same as getAppWarningVersion */
	public String getOptionalVersion(Context context)
	{
		return getAppWarningVersion(context);
	}

	/** @return the lowest version the app must be updated to; same as getAppRequiredVersion */
	public String getForcedVersion(Context context)
	{
		return getAppRequiredVersion(context);
	}

	/** @return the current account region; same as getCurrentAccountRegion */
	@Nullable
	public AccountRegion getAccountRegion(Context context)
	{
		return getCurrentAccountRegion(context);
	}

	/** @return the saved service bench credentials; same as getServiceBenchCredentials */
	@Nullable
	public SavedCredentials getSavedCredentials(Context context)
	{
		return getServiceBenchCredentials(context);
	}

	/**
	 * Remove all saved service bench credentials (unlike clearServiceBenchSecrets, which keeps the
	 * ids and email)
	 */
	public void clearServiceBenchCredentials(Context context)
	{
		context.getSharedPreferences("serviceBenchCredentials", Context.MODE_PRIVATE).edit().clear().apply();
	}

	/** Remove the saved biometric sign-in data; same as clearBiometricTokenData */
	public void clearBiometricCredentials(Context context)
	{
		clearBiometricTokenData(context);
	}

	/** Add a search to the history kept in the prefs file of that name; same as addRecentEntry */
	public void addToHistory(Context context, String entry, String prefsName)
	{
		addRecentEntry(context, entry, prefsName);
	}

	/** @return the searches kept in the prefs file of that name; same as getRecentEntries */
	public ArrayList<String> getHistory(Context context, boolean newestEntryFirst, String prefsName)
	{
		return getRecentEntries(context, newestEntryFirst, prefsName);
	}

	/** Remove a search from the history; same as removeRecentEntry */
	public Boolean removeFromHistory(Context context, String entry, String prefsName)
	{
		return removeRecentEntry(context, entry, prefsName);
	}

	/**
	 * Save the last name searched together with a where-used search term
	 *
	 * @param searchTerm the search term, as kept in the history
	 * @param lastName the owner's last name entered with it
	 */
	public void saveLastName(Context context, String searchTerm, String lastName)
	{
		SharedPreferences prefs = context.getSharedPreferences("whereUsedLastNames", Context.MODE_PRIVATE);
		prefs.edit().putString(searchTerm, lastName).apply();
	}

	/**
	 * @return the last name saved with the search term (with or without its "Scan:" prefix), or ""
	 */
	public String getLastName(Context context, String searchTerm)
	{
		SharedPreferences prefs = context.getSharedPreferences("whereUsedLastNames", Context.MODE_PRIVATE);
		String lastName = prefs.getString(searchTerm, null);
		if (lastName == null)
		{
			lastName = prefs.getString("Scan:" + searchTerm, "");
		}
		return lastName;
	}

	/** @param show whether the search dialog is shown on the product search; same as setShowProductSearchDialog */
	public void setProductSearchState(Context context, boolean show)
	{
		setShowProductSearchDialog(context, show);
	}

	/** @param show whether the search dialog is shown on the parts search; same as setShowPartsSearchDialog */
	public void setPartsSearchState(Context context, boolean show)
	{
		setShowPartsSearchDialog(context, show);
	}

	/** @param show whether the search dialog is shown on the supersedes search; same as setShowSupersedesSearchDialog */
	public void setSupersedesSearchState(Context context, boolean show)
	{
		setShowSupersedesSearchDialog(context, show);
	}

	/** @param show whether the search dialog is shown on the associated products search */
	public void setAssociatedProductSearchState(Context context, boolean show)
	{
		SharedPreferences prefs = context.getSharedPreferences("showAssociatedProductSearchDialog", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("showAssociatedProductSearchDialog", show).apply();
	}

	/** Same as {@link #setDailyGiveAwayGameId(Context, String)}. */
	public void setDailyGiveawayGameId(Context context, String gameId)
	{
		setDailyGiveAwayGameId(context, gameId);
	}

	/** Save the message alert of the landing page; same as saveMessageAlert */
	public void saveAlertMessage(Context context, MessageAlert messageAlert)
	{
		saveMessageAlert(context, messageAlert);
	}

	/**
	 * Save the module settings of the landing page
	 *
	 * @param showPunchout whether the punch-out module is shown
	 * @param camNum the CAM number to call
	 * @param avayaAgent the chat agent id
	 */
	public void saveModuleConfig(Context context, boolean showPunchout, String camNum, String avayaAgent)
	{
		SharedPreferences prefs = context.getSharedPreferences("moduleConfig", Context.MODE_PRIVATE);
		prefs.edit()
				.putBoolean("showPunchout", showPunchout)
				.putString("camNum", camNum)
				.putString("avayaAgent", avayaAgent)
				.apply();
	}

	/** @return whether product images are shown in lists; same as getShowProdImageFlag, never null */
	public boolean isShowImagesEnabled(Context context)
	{
		return Boolean.TRUE.equals(getShowProdImageFlag(context));
	}

	/** @return whether the add-to-cart prompt of the search results was hidden, false by default */
	public boolean isPromptHidden(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("addToCartPrompt", Context.MODE_PRIVATE);
		return prefs.getBoolean("addToCartPromptHidden", false);
	}

	/** @return whether the saved customer has an e-commerce account, and so can add to the cart */
	public boolean canAddToCart(Context context)
	{
		CustomerInfoData info = getCustomerInfo(context);
		return info != null && Boolean.TRUE.equals(info.hasEcommerceAccount);
	}

	/**
	 * @return 0 for a guest, 1 for an authenticated user without an e-commerce account, 2 for an
	 * e-commerce customer
	 */
	public int getMembershipLevel(Context context)
	{
		if (!isAuthenticated(context))
		{
			return 0;
		}
		return canAddToCart(context) ? 2 : 1;
	}

	/** @return the message count the user was last notified of, 0 at first */
	public int getLastNotifiedCount(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("lastNotifiedCount", Context.MODE_PRIVATE);
		return prefs.getInt("lastNotifiedCount", 0);
	}

	/** @param count the message count the user was notified of */
	public void setLastNotifiedCount(Context context, int count)
	{
		SharedPreferences prefs = context.getSharedPreferences("lastNotifiedCount", Context.MODE_PRIVATE);
		prefs.edit().putInt("lastNotifiedCount", count).apply();
	}

	/** @param enabled whether push notifications are enabled */
	public void setNotificationsEnabled(Context context, boolean enabled)
	{
		SharedPreferences prefs = context.getSharedPreferences("notificationsEnabled", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("notificationsEnabled", enabled).apply();
	}

	/** Save the flag telling that the claim screens were opened from a warranty */
	public void setFromWarranty(Context context, boolean fromWarranty)
	{
		setFromRheemWarranty(context, fromWarranty);
	}

	/** @param message the last error message (the crash handler saves the time of the crash) */
	public void setLastErrorMessage(Context context, String message)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		prefs.edit().putString("lastErrorMessage", message).apply();
	}

	/** @return the last error message, or "" */
	public String getLastErrorMessage(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		return prefs.getString("lastErrorMessage", "");
	}

	/** @return whether the debug panel shows the saved date, false by default */
	public boolean isAutoDateEnabled(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		return prefs.getBoolean("autoDate", false);
	}

	/** @return debug-panel switch A, false by default */
	public boolean isSwitchAEnabled(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		return prefs.getBoolean("switchA", false);
	}

	/** @param enabled debug-panel switch A; null counts as false */
	public void setSwitchAEnabled(Context context, Boolean enabled)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("switchA", Boolean.TRUE.equals(enabled)).apply();
	}

	/** @return debug-panel switch B, false by default */
	public boolean isSwitchBEnabled(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		return prefs.getBoolean("switchB", false);
	}

	/** @param enabled debug-panel switch B; null counts as false */
	public void setSwitchBEnabled(Context context, Boolean enabled)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("switchB", Boolean.TRUE.equals(enabled)).apply();
	}

	/** @return the username typed in the debug panel, or "" */
	public String getClearUsername(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		return prefs.getString("clearUsername", "");
	}

	/** @param username the username typed in the debug panel */
	public void setClearUsername(Context context, String username)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		prefs.edit().putString("clearUsername", username).apply();
	}

	/** @return the password typed in the debug panel, or "" */
	public String getClearPassword(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		return prefs.getString("clearPassword", "");
	}

	/** @param password the password typed in the debug panel */
	public void setClearPassword(Context context, String password)
	{
		SharedPreferences prefs = context.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		prefs.edit().putString("clearPassword", password).apply();
	}

	/** @return the search term typed in the debug panel, or "" */
	public String getSearchKey()
	{
		SharedPreferences prefs = appContext.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		return prefs.getString("searchKey", "");
	}

	/** @param searchKey the search term typed in the debug panel */
	public void setSearchKey(String searchKey)
	{
		SharedPreferences prefs = appContext.getSharedPreferences("contractorDebugPanel", Context.MODE_PRIVATE);
		prefs.edit().putString("searchKey", searchKey).apply();
	}

	// endregion

}
