/*
 * Parses and reformats the API's timestamp strings, converts units and prices, sizes and animates
 * views, builds share intents, decides whether a url belongs to the app's own sites, and regroups
 * claim and inventory rows for lists. Many helpers read settings through ServiceLocator lookups
 * and AppSettings static fields rather than parameters, so their results follow the current
 * preferences, branch and relay state. The one static field, publicKey, is written by setPublicKey
 * and read elsewhere. The date helpers share resolveLocale for parsing, while most of them format
 * output in the default locale. The instance methods implement AppInfoProvider by delegating to
 * the static locale, calendar and version helpers.
 */
package app.contractor.web;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selveno.domain.models.barcodeRules.Prefix;
import com.selveno.domain.models.barcodeRules.Suffix;
import com.selveno.domain.models.claims.ClaimsItem;
import com.selveno.domain.models.search.ahri.AhriResultsData;
import com.selveno.domain.models.search.warrantyEntitlement.success.Address;
import com.selveno.domain.models.userInfo.Account;
import com.selveno.domain.models.userInfo.AccountRegion;

import j$.util.DesugarTimeZone;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.StringUtils;

import app.settings.AppSettings;
import app.repository.RelayState;
import app.contractor.AnalyticsController;
import app.contractor.BranchRepository;
import preferences.AppPreferences;
import app.config.AppInfoProvider;
import config.AppConstants;
import ui.AppNavigator;
import logging.Logger;
import app.locator.ServiceLocator;
import types.AliasKey;
import model.AccountType;
import app.deeplink.BrandCode;
import models.InventoryRow;
import security.Credential;
import reactive.EventSubject;
import reactive.StateSubject;
import callbacks.ActionCallback;
import tracking.WebPage;
import animation.HeightAnimation;
import version.VersionInfo;
import com.es.CEdev.R;
import com.es.CEdev.utils.DateUtils;
import com.es.CEdev.utils.StringDecryptor;
import com.es.CEdev.utils.CredentialDecoder;
import com.es.CEdev.utils.KeyParser;

/**
 * Instances exist only to serve the AppInfoProvider interface; every other member is static and is
 * called through the class name.
 */
public class Utility implements AppInfoProvider {
	/**
	 * Stays null until setPublicKey parses a key, and a later failed parse leaves the earlier key
	 * in place.
	 */
	public static PublicKey publicKey;

	@Deprecated
	public static void logError(String message) {
		// Sends the message to analytics as a screen view, so it appears in screen tracking rather
		// than in the logger.
		ServiceLocator.get(AnalyticsController.class).trackScreenView(message);
	}

	/**
	 * Returns apiLevel21 when AppSettings.sdkVersion is 21 or more and apiLegacy otherwise; for
	 * example selectByApiLevel(8, 4) gives 8 on API 26 and 4 on API 19.
	 */
	public static int selectByApiLevel(@SuppressWarnings("SameParameterValue") int apiLevel21, int apiLegacy) {
		int result = apiLegacy; // Default result matches the legacy API
		if(AppSettings.sdkVersion >= 21){
			result = apiLevel21;
		}

		return result;
	}

	/** Formats an API date as a short date and time **/

	public static String formatApiDateTimeLocal(Context context, String apiDate) {
		return formatApiDateTimeOptional(context, apiDate, false);
	}

	/** Formats an API date given in GMT as a short date and time **/

	public static String formatApiDateTimeUtc(Context context, String apiDate) {
		return formatApiDateTimeOptional(context, apiDate, true);
	}

	/**
	 * Reads the API text with Z as a quoted literal and shows it as the default locale's short
	 * date and time. Null, empty or blank input gives "", and a parse failure gives "Unable to
	 * Parse: " followed by the input, which callers display as is.
	 */
	public static String formatApiDateTimeOptional(Context context, String apiDate, boolean toGMT) {
		String convertedDateTimeStr = "";

		if(apiDate == null) { return ""; }

		SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" , resolveLocale(context));

		// With toGMT the digits are read as UTC; without it the trailing Z is ignored and the same
		// digits are read as device-local time, so the two entry points differ by the device's UTC
		// offset.
		if(toGMT) {
			apiDateFormat.setTimeZone(DesugarTimeZone.getTimeZone("GMT"));
		}

		if (!apiDate.trim().equalsIgnoreCase("")){
			try {
				Date thisDate = apiDateFormat.parse(apiDate);
				// The output uses the default time zone, so a UTC input is shown shifted into
				// local time.
				convertedDateTimeStr = java.text.DateFormat.getDateTimeInstance(
						java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).format(thisDate);
			} catch (ParseException e) {
				convertedDateTimeStr = "Unable to Parse: " + apiDate;
			} catch (Exception e) {
				convertedDateTimeStr = "Conversion Fail: " + apiDate;
			}
		}

		return convertedDateTimeStr;
	}

	/**
	 * Parses like formatApiDateTimeLocal, in the local zone with no GMT shift, but keeps only the
	 * short date.
	 */
	public static String formatApiDate(Context context, String apiDate) {
		String convertedDateStr = "";

		if(apiDate == null) { return ""; }

		SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
				, resolveLocale(context));
		if (!apiDate.trim().equalsIgnoreCase("")){
			try {
				Date thisDate = apiDateFormat.parse(apiDate);
				convertedDateStr = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).
						format(thisDate);
			} catch (ParseException e) {
				convertedDateStr = "Unable to Parse: " + apiDate;
			} catch (Exception e) {
				convertedDateStr = "Conversion Fail: " + apiDate;
			}
		}

		return convertedDateStr;
	}

	/** Converts a date in the device's short date format to the API date format **/
	public static String formatLocalDateToApi(Context context, String localDate) {
		if(localDate == null) { return ""; }

		// The device's short date pattern is read so that dates typed in that form parse; any
		// parse failure, blank input or null returns "".
		String localPattern = ((SimpleDateFormat) DateFormat.getDateFormat(context)).toLocalizedPattern();
		SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
				, resolveLocale(context));
		SimpleDateFormat localDateFormat = new SimpleDateFormat(localPattern, resolveLocale(context));
		if (!localDate.trim().equalsIgnoreCase("")){
			try {
				Date thisDate = localDateFormat.parse(localDate);
				Calendar.getInstance().setTime(thisDate);
				// The result is the local wall-clock time followed by a literal Z, because this
				// formatter has no time zone set.
				return apiDateFormat.format(thisDate);
			} catch (Exception e) {
				return "";
			}
		}

		return "";
	}

	/**
	 * Formats the calendar's instant in the device zone followed by a literal Z, the shape
	 * formatApiDateTimeLocal parses back, so a round trip keeps the wall-clock time.
	 */
	public static String formatApiCalendar(Context context, Calendar cal) {
		String convertedDateStr = "";

		SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
				, resolveLocale(context));
			convertedDateStr = apiDateFormat.format(cal.getTime());

		return convertedDateStr;
	}
	/**
	 * Like formatApiDate, but the caller supplies the input pattern; the output is still the
	 * default locale's short date, with the same "" and error-text results.
	 */
	public static String formatDateWithPattern(Context context, String apiDate
				, String pattern) {
		String convertedDateStr = "";

		if(apiDate == null) { return ""; }

		SimpleDateFormat apiDateFormat = new SimpleDateFormat(pattern
				, resolveLocale(context));
		if (!apiDate.trim().equalsIgnoreCase("")){
			try {
				Date thisDate = apiDateFormat.parse(apiDate);
				convertedDateStr = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).
						format(thisDate);
			} catch (ParseException e) {
				convertedDateStr = "Unable to Parse: " + apiDate;
			} catch (Exception e) {
				convertedDateStr = "Conversion Fail: " + apiDate;
			}
		}

		return convertedDateStr;
	}

	public static String formatDateTimeCalendar(Context context, Calendar cal) {
		return java.text.DateFormat.getDateTimeInstance(
				java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).format(cal.getTime());
	}

	public static String formatDate(Calendar cal) {
		return java.text.DateFormat.getDateInstance(
				java.text.DateFormat.SHORT).format(cal.getTime());
	}

	/**
	 * Only a value of exactly 10 characters is reformatted, so "0123456789" gives "(012)
	 * 345-6789"; null gives "N/A" and any other length is returned as given.
	 */
	public static String formatPhone(String phoneUnformatted){
		String formatted;
		if(null == phoneUnformatted) {
			formatted = "N/A";
		} else if(phoneUnformatted.length() == 10){
			formatted = "("+phoneUnformatted.trim().substring(0,3)
					+") " + phoneUnformatted.trim().substring(3,6)+"-"
					+ phoneUnformatted.trim().substring(6);
		}else{
			// Not a 10 digit number, return the raw value.
			formatted = phoneUnformatted;
		}
		return  formatted;
	}

	/**
	 * Unlike the calendar formatters above, this one takes its locale from resolveLocale.
	 */
	public static String formatDateTime(Context context, Date date){
		return java.text.DateFormat
				.getDateTimeInstance(java.text.DateFormat.SHORT
						,java.text.DateFormat.SHORT, resolveLocale(context))
				.format(date);
	}

	/**
	 * Two fixed decimals with grouping and a leading dollar sign, e.g. 1234.5 gives "$1,234.50"
	 * and -5 gives "$-5.00"; grouping and decimal symbols come from the default locale.
	 */
	public static String formatPrice(double d) {
		DecimalFormat tempFormat =  new DecimalFormat("#,###,##0.00");
		return "$" + tempFormat.format(d);
	}

	/**
	 * Each null field is dropped together with its separator, so address1 "L1", city "C", state
	 * "S" and zip "Z" give "L1", a newline, then "C, S Z". A null address gives "N/A".
	 */
	public static String formatAddress(Address address) {
		String returnVal = "N/A";
		if(address != null) {
			returnVal = (address.address1 != null ? address.address1 : "") +
					(address.address2 != null ? " " + address.address2 : "") +
					(address.city != null ? "\n" + address.city : "") +
					(address.state != null ? ", " + address.state : "") +
					(address.zip != null ? " " + address.zip : "") +
					(address.country != null ? "\n" + address.country : "");
		}
		return returnVal;

	}

	/**
	 * Maps the selected position to a low and high bound: 0–40, 40–60, 60–80, 80–100, 100–120 or
	 * 120–1000. Any other position, including -1 when nothing is selected, falls back to the first
	 * range.
	 */
	public static Pair<Integer, Integer> getRangeForSpinner(Spinner spinner){
		int pos = spinner.getSelectedItemPosition();
		switch(pos){
			case 0:
				return Pair.create(0, 40);
			case 1:
				return Pair.create(40, 60);
			case 2:
				return Pair.create(60, 80);
			case 3:
				return Pair.create(80, 100);
			case 4:
				return Pair.create(100, 120);
			case 5:
				return Pair.create(120, 1000);
			default:
				return Pair.create(0, 40);
		}
	}

	/**
	 * Two ranges only: position 1 gives 90–100 and every other position gives 80–90.
	 */
	public static Pair<Integer, Integer> getPairForSpinner(Spinner spinner){
		int pos = spinner.getSelectedItemPosition();
		switch(pos){
			case 0:
				return Pair.create(80, 90);
			case 1:
				return Pair.create(90, 100);
			default:
				return Pair.create(80, 90);
		}
	}

	/**
	 * t must parse as a float or NumberFormatException is thrown. With whole the rounded integer
	 * is returned; otherwise the value is rounded to one decimal and printed with two, so "100"
	 * gives "37.80", or "38" when whole. The decimal separator follows the default locale.
	 */
	public static String toCelsius(String t, boolean whole){
		float res = ((Float.parseFloat(t)-32) * 5) / 9;
		if(whole) return String.valueOf(Math.round(res));
		double r = Math.round(res * 10.0) / 10.0;
		return String.format(Locale.getDefault(), "%.2f", r);
	}

	/**
	 * Same rounding as toCelsius: "37" gives 98.6, printed "98.60", or "99" when whole.
	 */
	public static String toFahrenheit(String t, boolean whole){
		float res = ((Float.parseFloat(t) * 9) / 5) + 32;
		if(whole) return String.valueOf(Math.round(res));
		double r = Math.round(res * 10.0) / 10.0;
		return String.format(Locale.getDefault(), "%.2f", r);
	}

	/**
	 * For "2" the product is 29.007722, rounded to one decimal as 29.0 and printed "29.00", or
	 * "29" when whole.
	 */
	public static String toPsi(String p, boolean whole){
		float res = (float)(Float.parseFloat(p) * 14.503861);
		if(whole) return String.valueOf(Math.round(res));
		double r = Math.round(res * 10.0) / 10.0;
		return String.format(Locale.getDefault(), "%.2f", r);
	}

	/**
	 * Divides by the same factor toPsi multiplies by, so "29.007722" gives 2.0, printed "2.00".
	 */
	public static String toBar(String p, boolean whole){
		float res = (float)(Float.parseFloat(p) / 14.503861);
		if(whole) return String.valueOf(Math.round(res));
		double r = Math.round(res * 10.0) / 10.0;
		return String.format(Locale.getDefault(), "%.2f", r);
	}

	/**
	 * Reads the default display's metrics on each call and returns pixels; getScreenHeight does
	 * the same for height.
	 */
	public static int getScreenWidth(Activity activity){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	public static int getScreenHeight(Activity activity){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}

	/**
	 * Sets v to the full screen width and a height from the ratio in integer arithmetic; a
	 * 1080-pixel width with 16:9 gives 1080*9/16 = 607. The view must already have layout params,
	 * since they are changed in place.
	 */
	public static void fitViewToScreen(Activity activity, View v, int widthInRatio, int heightInRatio){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		int height = Math.round(width * heightInRatio/widthInRatio);
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		v.setLayoutParams(layoutParams);
	}

	/**
	 * Height is computed from the full screen width, as in fitViewToScreen, and only the width is
	 * reduced by the greecLandingMargin dimension, cut to whole pixels.
	 */
	public static void fitViewToScreenWithMargin(Activity activity, View v , int widthInRatio, int heightInRatio){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
		int screenHeight = Math.round(screenWidth * heightInRatio/widthInRatio);
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		layoutParams.width = screenWidth - (int)activity.getResources().getDimension(R.dimen.greecLandingMargin);
		layoutParams.height = screenHeight;
		v.setLayoutParams(layoutParams);
	}

	/**
	 * True for a paired tag with content, a self-closing tag, or a named entity such as "&amp;".
	 * DOTALL lets the paired form span lines, and null gives false.
	 */
	public static boolean containsHtml(String stringWithHtml) {
		boolean ret = false;

		// For example "x <b>y</b>", "<br/>" and "&nbsp;" match, while a lone "<br>" without a
		// closing tag and "a < b" do not, since a tag name must follow '<' directly.
		String pattern = "(" +
				"\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)\\>" +
				".*" + "\\</\\w+\\>" +
				")|(" +
				"\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)/\\>" +
				")|(" +
				"&[a-zA-Z][a-zA-Z0-9]+;" +
				")";

		Pattern p = Pattern.compile(pattern, Pattern.DOTALL);
		if(stringWithHtml != null) {
			ret = p.matcher(stringWithHtml).find();
		}

		return ret;
	}

	/**
	 * Ampersands are removed before matching, so an address containing '&' is checked as if the
	 * '&' were absent; null or empty gives false.
	 */
	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) &&
				Patterns.EMAIL_ADDRESS.matcher(email.replace("&","")).matches();
	}

	/**
	 * Shifts a Calendar copy of date by amount units of field, e.g. Calendar.DAY_OF_MONTH with -1,
	 * letting Calendar carry across month and year ends, then formats with pattern in the default
	 * locale. The Date passed in is not changed.
	 */
	public static String formatDateShifted(Date date, int field, int amount, String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		Date mproperty = calendar.getTime();
		return formatter.format(mproperty);
	}

	/**
	 * The listener stays registered on the decor view after this returns; action receives true
	 * when the visible frame shrinks past the threshold and false when it grows past it.
	 */
	public static void observeKeyboardVisibility(Activity activity, ActionCallback action) {
		final View decorView = activity.getWindow().getDecorView();
		final int keyboardThreshold = 150; // height change in pixels that counts as the keyboard
		final EventSubject subject = EventSubject.create();
		subject.subscribe(action);

		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Zero marks that no height has been read yet, so the first layout only records a
			// baseline and emits nothing.
			private int lastHeight = 0;
			private final Rect visibleFrame = new Rect();

			@Override
			public void onGlobalLayout() {
				decorView.getWindowVisibleDisplayFrame(visibleFrame);
				int height = visibleFrame.height();
				if(lastHeight != 0) {
					// A change must exceed 150 pixels either way: 1800 to 1100 emits true, 1100 to
					// 1800 emits false, and 1800 to 1700 emits nothing but becomes the new
					// baseline.
					if(lastHeight > height + keyboardThreshold) {
						subject.onNext(true);
					} else if(lastHeight + keyboardThreshold < height) {
						subject.onNext(false);
					}
				}
				lastHeight = height;

			}
		});
	}

	/**
	 * True when filename starts with any prefix value; an empty list gives false, and hasSuffix
	 * works the same way with endings.
	 */
	public static boolean startsWithPrefix(String filename, ArrayList<Prefix> prefixes) {
		boolean startsWithPrefix = false;
		for (int i = 0; i < prefixes.size(); i++) {
			if(filename.startsWith(prefixes.get(i).value)) {
				startsWithPrefix = true;
				break;
			}
		}
		return startsWithPrefix;
	}

	public static boolean hasSuffix(String filename, ArrayList<Suffix> suffixes){
		boolean hasSuffix = false;
		for (int i = 0; i < suffixes.size(); i++) {
			if (filename.endsWith(suffixes.get(i).value)) {
				hasSuffix = true;
				break;
			}
		}
		return hasSuffix;
	}

	/**
	 * Removes only the first prefix, in list order, that filename starts with; with prefixes "AB"
	 * then "A", "ABC" becomes "C".
	 */
	public static String removePrefixes(String filename, List<Prefix> prefixes) {
		for (int i = 0; i < prefixes.size(); i++) {
			if (filename.startsWith(prefixes.get(i).value)) {
				filename = filename.replaceFirst(prefixes.get(i).value, "");
				break;
			}
		}
		return filename;
	}

	/**
	 * Every occurrence of each entry is removed in list order, so an earlier removal can join text
	 * that a later entry matches: with "-" then "XY", "X-Y" becomes "".
	 */
	public static String removeSubstrings(String filename, List<String> substrings) {
		for (int i = 0; i < substrings.size(); i++) {
			filename = filename.replace(substrings.get(i),"");
		}
		return filename;
	}

	/**
	 * Cuts only the first listed suffix that filename ends with, and cuts it by length from the
	 * end even when the same text also appears earlier.
	 */
	public static String removeSuffixes(String filename, List<Suffix> suffixes) {
		for (int i = 0; i < suffixes.size(); i++) {
			if (filename.endsWith(suffixes.get(i).value)) {
				String suffix = suffixes.get(i).value;
				filename = filename.substring(0, filename.length() - suffix.length());
				break;
			}
		}

		return filename;
	}

	/**
	 * Prefixes go first, then suffixes, then inner substrings; removing substrings first could
	 * create or destroy a prefix or suffix and change the result.
	 */
	public static String cleanProductName(List<Prefix> prefixes, List<String> substrings,
										  List<Suffix> suffixes, String productName) {
		productName = removePrefixes(productName, prefixes);
		productName = removeSuffixes(productName, suffixes);
		productName = removeSubstrings(productName, substrings);
		return productName;
	}

	/**
	 * When the model already begins with the manufacturer (a case-sensitive test) only the model
	 * is shown; otherwise manufacturer "maker" with model "M1" gives "Maker M1".
	 */
	public static String getDeviceName(){
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		if(model.startsWith(manufacturer)){
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Only the first character changes, so "hELLO" gives "HELLO"; null or "" gives "".
	 */
	public static String capitalize(String str){
		if(str == null || str.length() == 0){
			return "";
		}

		char first = str.charAt(0);
		if(Character.isUpperCase(first)){
			return str;
		} else {
			return Character.toUpperCase(first) + str.substring(1);
		}
	}


	/**
	 * A null or empty message does nothing; otherwise a plain-text send opens the system chooser
	 * with no title.
	 */
	public static void shareText(String message, Activity activity) {

		if(message==null || message.isEmpty()){
			return;
		}

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		sendIntent.setType("text/plain");
		activity.startActivity(Intent.createChooser(sendIntent, null));

    }

	/**
	 * The authority is the package name plus a fixed suffix and must match a FileProvider declared
	 * in the manifest, or getUriForFile throws IllegalArgumentException. The read-grant flag lets
	 * the receiving app open the content uri.
	 */
	public static void shareImage(String SUBJECT, String TEXT, Activity activity, File file) {
		Uri uri = null;
		try {
			uri = FileProvider.getUriForFile(activity,activity.getApplicationContext().getPackageName() + ".com.ibm.watson.developer_cloud.android.provider.provider", file);

		} catch (IllegalArgumentException e) {
			ServiceLocator.get(Logger.class).logEvent(Logger.ERROR, "shareScreen", "The selected file can't be shared: " + file.toString() + e.getMessage(), true);
		}
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/*");
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, TEXT);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * Animates from the view's current height to toHeight over 300 ms, speeding up toward the end.
	 */
	public static void animateHeight(View v, int toHeight){
		Animation a = new HeightAnimation(v, v.getHeight(), toHeight);
		a.setInterpolator(new AccelerateInterpolator());
		a.setDuration(300);
		v.setAnimation(a);
		v.startAnimation(a);
	}

	/**
	 * Alpha jumps to 0 when the animation starts and rises to 1 over one second.
	 */
	public static void fadeIn(View v){
		final ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(v, "alpha", 0, 1);
		fadeAnim.setDuration(1000);
		fadeAnim.start();
	}

	/**
	 * Captures the root view of v's window rather than v alone; the drawing cache stays enabled on
	 * that root afterwards.
	 */
	public static Bitmap captureView(View v){
		v = v.getRootView();
		v.setDrawingCacheEnabled(true);
		v.getDrawingCache();
		Bitmap bitmap = v.getDrawingCache();
		return bitmap;
	}

	/**
	 * Writes one fixed file under the app's external pictures directory, so each call replaces the
	 * previous screenshot; I/O errors are only logged and the File is returned either way.
	 */
	public static File saveScreenshot(Activity activity, File mFile, Bitmap mBitmap){

		File imageFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/screenshot.png");

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(imageFile);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}

		return imageFile;
	}

	/**
	 * These conversions divide with truncation toward zero, so toMinutes(90000) is 1, not 1.5.
	 */
	public static long toSeconds(long date) {
		return date / 1000L;
	}

	public static long toMinutes(long date) {
		return date / 60000L;
	}

	public static long toHours(long date) {
		return date / 3600000L;
	}

	public static long toDays(long date) {
		return date / 86400000L;
	}

	public static long daysToMillis(long days) {
		return days * 86400000L;
	}

	public static long minutesToMillis(long minutes){
		return minutes * 60000L;
	}

	public static long hoursToMillis(long hours){
		return hours * (60L * 60000L);
	}

	/**
	 * Whole hours from start to end, truncated toward zero and negative when end is earlier; 90
	 * minutes apart gives 1.
	 */
	public static long hoursBetween(Calendar start, Calendar end){
		long diffInMs = end.getTime().getTime() - start.getTime().getTime();
		return diffInMs / (60L * 60000L);
	}

	/**
	 * Compares fields as each calendar reads them in its own time zone and ignores seconds, so
	 * calendars in different zones are compared by wall clock.
	 */
	public static Boolean isSameMinute(Calendar first, Calendar second) {
		return first.get(Calendar.MONTH) == second.get(Calendar.MONTH)
				&& first.get(Calendar.DAY_OF_MONTH) == second.get(Calendar.DAY_OF_MONTH)
				&& first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
				&& first.get(Calendar.HOUR_OF_DAY) == second.get(Calendar.HOUR_OF_DAY)
				&& first.get(Calendar.MINUTE) == second.get(Calendar.MINUTE);
	}

	/**
	 * The same field comparison at day precision.
	 */
	public static Boolean isSameDay(Calendar first, Calendar second) {
		return first.get(Calendar.MONTH) == second.get(Calendar.MONTH)
				&& first.get(Calendar.DAY_OF_MONTH) == second.get(Calendar.DAY_OF_MONTH)
				&& first.get(Calendar.YEAR) == second.get(Calendar.YEAR);
	}

	/**
	 * Builds the required-approval text, a space, the lowercased approval word, a comma and the
	 * branch contact, then ". " and the tail; without required approval the contact part is left
	 * out.
	 */
	public static String getWarrantyMessage(Context context) {
		StringBuilder warrantyMessageBuilder = new StringBuilder();

		if(ServiceLocator.get(BranchRepository.class).isApprovalRequired()) {
			warrantyMessageBuilder.append(context.getResources().getString(R.string.warrantyAlternateApprovedRequired))
					.append(" ")
					.append(context.getResources().getString(R.string.approval).toLowerCase(Locale.getDefault()))
					.append(", ")
					.append(ServiceLocator.get(BranchRepository.class).getApprovalContact());
		} else {
			warrantyMessageBuilder.append(context.getResources().getString(R.string.warrantyAlternateApprovedNotRequired))
					.append(" ")
					.append(context.getResources().getString(R.string.approval).toLowerCase(Locale.getDefault()));
		}

		warrantyMessageBuilder.append(". ").append(context.getResources().getString(R.string.warrantyAlternateApprovedTail));
		return warrantyMessageBuilder.toString();
	}

	/**
	 * account.shipTo is read first and must be non-null; the " - Ship: " part appears only when
	 * the relay state's ship-to is non-empty, so account 123 with ship-to 9 gives "Acct: 123 -
	 * Ship: 9".
	 */
	public static String getAccountLabel(Context context, Account account) {
		String shipTo = ServiceLocator.get(RelayState.class).getCustomerInfo().shipTo;
		return "Acct: " + account.number
				+ ((account.shipTo.length() != 0 || shipTo != null) && shipTo != null && !shipTo.isEmpty()
						? " - Ship: " + shipTo : "");
	}

	/**
	 * Uses the stored preview-date override when present; with "yyyy-MM-dd" only the leading date
	 * is read, since DateFormat.parse(String) may stop before the end, giving that day's local
	 * midnight.
	 */
	public static Date getToday(Context c) {
		return parseDate(c, "yyyy-MM-dd");
	}

	public static Date parseStoredApiDate(Context c) {
		return parseDate(c, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	}

	/**
	 * Falls back to the current moment when no preview date is stored or when it does not parse
	 * with inputFormat.
	 */
	public static Date parseDate(Context c, String inputFormat) {

		Date date = new Date();
		String apiDate = ServiceLocator.get(AppPreferences.class).getShowPreviewDate(c);
		if (apiDate != null && !apiDate.isEmpty() && !apiDate.trim().equalsIgnoreCase("")) {
			SimpleDateFormat gmt = new SimpleDateFormat(inputFormat, resolveLocale(c));
			try {
				date = gmt.parse(apiDate);
			} catch (ParseException e1) {
				// keep the current date
			}
		}
		return date;
	}

	/**
	 * The default is now, replaced by the stored preview date when one is set.
	 */
	public static Calendar getDefaultCalendar(Context context) {
		Calendar cal = Calendar.getInstance(Locale.getDefault());

		String apiDate = ServiceLocator.get(AppPreferences.class).getShowPreviewDate(context);
		if(apiDate != null && !apiDate.isEmpty() && !apiDate.trim().equalsIgnoreCase("")){
			cal = parseApiCalendar(context, apiDate);
		}

		return cal;
	}
	/**
	 * apiDate must be non-null since it is trimmed; on a parse failure the error is logged and the
	 * calendar keeps the current time.
	 */
	public static Calendar parseApiCalendar(Context context, String apiDate) {
		Calendar cal = Calendar.getInstance();

		SimpleDateFormat ems = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", resolveLocale(context));
		if (!apiDate.trim().equalsIgnoreCase("")) {
			try {
				Date date = ems.parse(apiDate);
				cal.setTime(date);
			} catch (ParseException e) {
				Log.e("Utility","Unable to convert apiDate to Calender: "+e.toString());
			} catch (Exception e) {
				Log.e("Utility","Unable to convert apiDate to Calender: "+e.toString());
			}
		}

		return cal;
	}

	/**
	 * The input is read as UTC and shown as the default short time in the device zone; null, blank
	 * or unparseable input gives "".
	 */
	public static String formatTimeOnly(Context context, String apiDate, String inputDateFormat) {
		String convertedDateTimeStr = "";

		if(apiDate == null) { return ""; }

		SimpleDateFormat apiDateFormat = new SimpleDateFormat(inputDateFormat, resolveLocale(context));

		apiDateFormat.setTimeZone(DesugarTimeZone.getTimeZone("GMT"));

		if (!apiDate.trim().equalsIgnoreCase("")){
			try {
				Date thisDate = apiDateFormat.parse(apiDate);
				convertedDateTimeStr = java.text.DateFormat.getTimeInstance(
						java.text.DateFormat.SHORT).format(thisDate);
			} catch (ParseException e) {
				convertedDateTimeStr = "";
			}
		}

		return convertedDateTimeStr;
	}

	public static String getCountryCode(double lat, double lng){
		String countryCode = "US";
		return countryCode;
	}

	/**
	 * Whether the uri is a link a screen can act on: present, with a scheme and some text (for
	 * example "LaunchCE://BranchDetails?q=12").
	 */
	public static boolean isValidUri(Uri uri) {
		return uri != null && uri.getScheme() != null && !uri.toString().trim().isEmpty();
	}

	/**
	 * A stock location (bin) as shown on screen: the stored text without surrounding blanks.
	 */
	public static String formatLocation(Context context, String location) {
		return location == null ? "" : location.trim();
	}

	/**
	 * On API 23 and later the themed getColor is called with a null theme, and before that the
	 * unthemed call; the level comes from AppSettings.sdkVersion.
	 */
	public static int getColorCompat(Context context, int id){
		if(AppSettings.sdkVersion < 23){
			return getColorLegacy(context, id);
		} else {
			return getColorModern(context, id);
		}
	}

	@TargetApi(23)
	private static int getColorModern(Context context, int id){
		return getColorWithTheme(context, id, null);
	}

	private static int getColorLegacy(Context context, int id){
		return context.getResources().getColor(id);
	}

	@TargetApi(23)
	private static int getColorWithTheme(Context context, int id, Resources.Theme theme){
		return context.getResources().getColor(id, theme);
	}

	/**
	 * Reuses the ic_badge layer when it is already a BadgeDrawable, so repeated calls update one
	 * badge; mutate() keeps the change from reaching other users of the same drawable resource.
	 */
	public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
		int badgeLayerId = R.id.ic_badge;
		Drawable reuse = icon.findDrawableByLayerId(badgeLayerId);
		BadgeDrawable badge;
		// Reuse the badge layer when it is already there
		if (reuse != null && reuse instanceof BadgeDrawable) {
			badge = (BadgeDrawable) reuse;
		} else {
			badge = new BadgeDrawable(context);
		}
		badge.setCount(count);
		icon.mutate();
		icon.setDrawableByLayerId(badgeLayerId, badge);
	}

	public static void tintDrawable(Context context, Drawable drawable, int colorId) {
		DrawableCompat.setTint(DrawableCompat.wrap(drawable), ContextCompat.getColor(context, colorId));
	}

	/**
	 * Same split as getColorCompat, at API 21.
	 */
	public static Drawable getDrawableCompat(Context context, int id){
		if(AppSettings.sdkVersion < 21){
			return getDrawableLegacy(context, id);
		}else {
			return getDrawableModern(context, id);
		}
	}

	@TargetApi(21)
	private static Drawable getDrawableModern(Context context, int id){
		return getDrawableWithTheme(context, id, null);
	}

	private static Drawable getDrawableLegacy(Context context, int id){
		return context.getResources().getDrawable(id);
	}

	@TargetApi(21)
	private static Drawable getDrawableWithTheme(Context context, int id, Resources.Theme theme){
		return context.getResources().getDrawable(id, theme);
	}

	/**
	 * Text that containsHtml rejects, including null, is set verbatim; markup is parsed after the
	 * list tags are flattened, in compact mode on API 24 and later.
	 */
	public static void setHtmlText(TextView textView, String stringWithHtml) {
		if(AppSettings.sdkVersion < 24 && containsHtml(stringWithHtml)) {
			setHtmlTextLegacy(textView, stringWithHtml);
		} else if(AppSettings.sdkVersion >= 24 && containsHtml(stringWithHtml)) {
			setHtmlTextModern(textView, stringWithHtml);
		} else {
			textView.setText(stringWithHtml);
		}
	}

	private static void setHtmlTextLegacy(TextView textView, String stringWithHtml) {
		//noinspection deprecation
		textView.setText(Html.fromHtml(replaceListTags(stringWithHtml)));
	}

	@TargetApi(24)
	private static void setHtmlTextModern(TextView textView, String stringWithHtml) {
		textView.setText(Html.fromHtml(replaceListTags(stringWithHtml),
				Html.FROM_HTML_MODE_COMPACT));
	}

	/**
	 * Only exact, attribute-free sequences are replaced: "<ul><li>A</li><li>B</li></ul>" gives
	 * "<BR>A<BR>B<BR>", while "<ul> <li>" with a space is left alone.
	 */
	public static String replaceListTags(String stringWithHtml) {
		String str = stringWithHtml.replaceAll("\\<ul\\>\\<li\\>", "<BR>");
		str = str.replaceAll("\\<\\/li\\>\\<li\\>", "<BR>");
		str = str.replaceAll("\\<\\/li\\>\\<\\/ul\\>", "<BR>");

		return str;
	}

	/**
	 * Encodes the string's bytes in the platform default charset without line breaks, e.g. "abc"
	 * gives "YWJj".
	 */
	public static String base64Encode(String cleartext){
		byte[] ba = cleartext.getBytes();
		return Base64.encodeToString(ba, Base64.NO_WRAP);
	}

	/**
	 * When the deep-link setting has a scheme, a url is accepted by the host rule of matchesDomain
	 * or by the region website prefix; without a scheme it must match one of the webUrlsAllowedCE
	 * entries.
	 */
	public static boolean isOwnDomain(Context context, String url) {
		boolean isOwnDomain = false;

		//clean out the url for previous comparisons
		String urlToCheck = url.replace("https://", "")	;
		// The stripped urlToCheck feeds only the site-prefix check; matchesDomain gets the raw url
		// and reads its host itself.
		urlToCheck = urlToCheck.replace("www.", "")	;

		if (AppSettings.deepLinkUrl.toLowerCase(Locale.getDefault()).contains(
				"http://")) {
			String compareValue = AppSettings.deepLinkUrl
					.replace("http://", "");

			isOwnDomain = (matchesDomain(url, compareValue)
					|| startsWithSiteDomain(context, urlToCheck));
		} else if (AppSettings.deepLinkUrl.toLowerCase(Locale.getDefault())
				.contains("https://")) {
			String compareValue = AppSettings.deepLinkUrl
					.replace("https://", "");

			isOwnDomain = (matchesDomain(url, compareValue)
					|| startsWithSiteDomain(context, urlToCheck));
		} else {

			//compare with string resource list
			List<String> compareValues = Arrays.asList(context.getResources().getStringArray(R.array.webUrlsAllowedCE));

			//Check to see if url belongs to any of the allowable domains.
			for (int i = 0; i < compareValues.size(); i++) {
				String compareValue = compareValues.get(i).toLowerCase(Locale.getDefault());
				if (matchesDomain(url, compareValue)) {
					isOwnDomain = true;
					break;
				}
			}
		}

		return isOwnDomain;
	}

	/**
	 * Hosts are compared case-insensitively and must equal the target host or be a subdomain of
	 * it, so "m.shop" matches "shop" while "myshop" does not. A target with a path also requires
	 * the url's encoded path to start with that path.
	 */
	private static boolean matchesDomain(String url, String value) {
		if (url == null || value == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		if (uri.getHost() == null && !url.contains("://")) {
			uri = Uri.parse("https://" + url);
		}
		String host = uri.getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.getDefault());
		String target = value.toLowerCase(Locale.getDefault())
				.replace("https://", "").replace("http://", "");
		int slash = target.indexOf('/');
		String targetHost = slash >= 0 ? target.substring(0, slash) : target;
		String targetPath = slash >= 0 ? target.substring(slash) : "";
		if (targetHost.isEmpty() || !(host.equals(targetHost) || host.endsWith("." + targetHost))) {
			return false;
		}
		if (targetPath.isEmpty() || targetPath.equals("/")) {
			return true;
		}
		String path = uri.getEncodedPath();
		return path != null && path.toLowerCase(Locale.getDefault()).startsWith(targetPath);
	}

	/**
	 * Applies only to the CE and HM brands in an e-commerce cart session with a current account
	 * region that has a website; every other case gives false.
	 */
	private static boolean startsWithSiteDomain(Context context, String urlToCheck) {
		boolean result = false;

		if((AppConstants.brandCode.equalsIgnoreCase(BrandCode.CE.toString()) ||
				AppConstants.brandCode.equalsIgnoreCase(BrandCode.HM.toString())) && ServiceLocator.get(RelayState.class).getCartSession().equals(AccountType.E_COMMERCE)) {

			AccountRegion activeAcctRegion = ServiceLocator.get(AppPreferences.class).getCurrentAccountRegion(context);
			if (activeAcctRegion != null) {
				if (activeAcctRegion.websiteUrl != null && !activeAcctRegion.websiteUrl.equals("")) {

					String webSiteUrl = activeAcctRegion.websiteUrl;
					webSiteUrl = webSiteUrl.replace("www.", "");

					if (webSiteUrl.toLowerCase(Locale.getDefault()).contains("http://")) {
						webSiteUrl = webSiteUrl.replace("http://", "");
					} else if (webSiteUrl.toLowerCase(Locale.getDefault()).contains("https://")) {
						webSiteUrl = webSiteUrl.replace("https://", "");
					}

					// The prefix must end at a boundary: the end of the text, a site ending in
					// "/", or a following '/', '?', '#' or ':'; so site "shop" accepts "shop/cart"
					// but not "shopx".
					result = urlToCheck.startsWith(webSiteUrl)
							&& (urlToCheck.length() == webSiteUrl.length()
							|| webSiteUrl.endsWith("/")
							|| "/?#:".indexOf(urlToCheck.charAt(webSiteUrl.length())) >= 0);
				}
			}
		}

		return result;
	}

	public static String getDeepLinkDomain() {
		String domain = AppSettings.deepLinkUrl;
		if (domain == null) {
			domain = "";
		}
		if (domain.contains("http://")) {
			domain = domain.replace("http://", "").replace("www.", "");
		} else if (domain.contains("https://")) {
			domain = domain.replace("https://", "").replace("www.", "");
		}
		return domain;
	}

	/**
	 * Indexes the current thread's stack trace; a depth past the trace length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int currentLineNumber(int baseStackDepth) {
		return Thread.currentThread().getStackTrace()[baseStackDepth].getLineNumber();
	}

	public static String getActualApplicationVersionName(Context context) {
		String appVersionName = "0.0.0.0";
		try {
			appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ServiceLocator.get(Logger.class).log("Utility", 'e', "getActualApplicationVersionName/" + e.getMessage());
		}
		return appVersionName;
	}

	/**
	 * A non-empty debug version stored in preferences overrides the installed version name.
	 */
	public static String getVersionOrFallback(Context context){
		String versionToReturn;
		if(!ServiceLocator.get(AppPreferences.class).getDebugShowAppVersion(context).isEmpty()){
			versionToReturn = ServiceLocator.get(AppPreferences.class).getDebugShowAppVersion(context);
		} else {
			versionToReturn = Utility.getActualApplicationVersionName(context);
		}
		return versionToReturn;
	}

	/**
	 * Replaces each leading space with an arrow character and puts one space before the text, so
	 * two spaces then "abc" give two arrows, a space and "abc". All-space or empty input gives "",
	 * and text without leading spaces comes back unchanged.
	 */
	public static String insertArrows(String string) {
		char[] charArray = string.toCharArray();
		List<Character> cd = new ArrayList();
		int spaces = 0;
		for(char value : charArray) {
			cd.add(value);
			if(value == ' ') {
				spaces++;
			}
		}
		if(cd.size() == spaces) return "";
		// Replace leading spaces with arrows and separate them from the text
		for(int i = 0; i < cd.size(); i++) {
			char value = cd.get(i);
			if(value == ' ') {
				cd.remove(i);
				cd.add(i, (char) Integer.parseInt("2192", 16));
			} else {
				// The i > 0 guard keeps a string with no leading spaces from gaining a space.
				if(i > 0) cd.add(i,' ');
				break;
			}
		}
		String resultStr = "";
		for(char value: cd) {
			resultStr+=value;
		}
		return resultStr;
	}

	/**
	 * True only for exactly ten ASCII digits; str must be non-null.
	 */
	public static boolean isTenDigitNumber(String str)
	{
		return str.matches("^[0-9]{10}$");
	}

	/**
	 * Strips the PEM header, footer and newlines, leaving the base64 body for KeyParser; a failure
	 * is printed and publicKey keeps its earlier value.
	 */
	public static void setPublicKey(String key){
		key = key.replace("-----BEGIN PUBLIC KEY-----", "")
				.replace("-----END PUBLIC KEY-----", "")
				.replace("\n", "");

		try {
			publicKey = KeyParser.parsePublicKey(key);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns (showMajor, showMinor). Major is shown unless the profile's major and minor are both
	 * at least the app's; minor when both match and the profile patch is lower. For app 3.2.5,
	 * profile 3.2.4 gives (false, true) and 3.1.9 gives (true, false). Values must be stored as
	 * Integer, since they are unboxed by cast.
	 */
	public static Pair<Boolean,Boolean> checkVersionUpdate(Context context) {
		VersionInfo appVersionName = VersionInfo.parse(Utility.getVersionOrFallback(context));
		Map<String, Object> profile = ServiceLocator.get(AppPreferences.class).getContractorAssistProfileIfLoggedIn(context);
		Boolean showMajorUpdate = false;
		Boolean showMinorUpdate = false;
		int user_ca_maj = 0;
		int user_ca_min = 0;
		int user_ca_patch = 0;
		if (Utility.hasVersionInfo(profile)) {
			user_ca_maj = (int) profile.get("major_version");
			user_ca_min = (int) profile.get("minor_version");
			user_ca_patch = (int) profile.get("patch_version");

			boolean isMajorUpgrade = user_ca_maj >= appVersionName.major && user_ca_min >= appVersionName.minor;
			boolean isMinorUpgrade = ((user_ca_maj == appVersionName.major) && (user_ca_min == appVersionName.minor)) && user_ca_patch < appVersionName.patch;
			if (!isMajorUpgrade) {
				showMajorUpdate = true;
			}
			if (isMinorUpgrade) {
				showMinorUpdate = true;
			}
		}
		Pair<Boolean, Boolean> pair = new Pair<>(showMajorUpdate, showMinorUpdate);
		return pair;
	}

	/**
	 * True when profile is non-null and holds both the major_version and minor_version keys.
	 */
	public static boolean hasVersionInfo(Map<String,Object> profile){
		if(profile != null &&
				profile.containsKey("major_version") &&
				profile.containsKey("minor_version")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Accepts a bare name with at most one dot, no slash or backslash, and ".pdf" not at the
	 * start: "report.pdf" passes, while "a.b.pdf", "dir/report.pdf" and ".pdf" fail.
	 */
	public static boolean isPdfFileName(final String filename) {
		boolean isPdf = true;

		int token = '.';
		int count = StringUtils.countMatches(filename, (String.valueOf((char) token)));
		if(count > 1) {
			return false;
		}

		if(filename.contains("\\") ||
				filename.contains("/") ||
		filename.contains("./")) {
			return false;
		}

		if(filename.indexOf(".pdf") <= 0) {
			return false;
		}

		return isPdf;
	}

	/**
	 * Sets the group and then every descendant, depth-first.
	 */
	public static void setEnabledRecursive(boolean enabled, ViewGroup viewGroup){
	    viewGroup.setEnabled(enabled);
        int viewCount = viewGroup.getChildCount();
        for(int i = 0; i < viewCount; i++){
            View v = viewGroup.getChildAt(i);
            v.setEnabled(enabled);

            if(v instanceof ViewGroup){
                setEnabledRecursive(enabled, (ViewGroup) v);
            }
        }
    }

	/**
	 * Builds the dimensions label followed by W, L and H values, each formatted by
	 * DateUtils.formatNumber and followed by an inch mark.
	 */
	public static String dimensionsLabel(Context c, double width, double length, double height) {
		return c.getResources().getString(R.string.dimensions)
				+ " W "
				+ DateUtils.formatNumber(width)
				+ "\"" + ", L "
				+ DateUtils.formatNumber(length)
				+ "\"" + ", H "
				+ DateUtils.formatNumber(height)
				+ "\"";
	}

	/**
	 * Keeps the text before the first " | ", so "AB12 | Blue" gives "AB12"; without that separator
	 * the sku is returned unchanged.
	 */
	public static String stripPipeSuffix(String sku){
		String pipe = " | ";
		if(sku.contains(pipe)){
			String[] parts = sku.split(Pattern.quote(pipe));
			return parts[0];
		} else {
			return sku;
		}
	}

	/**
	 * Maps a server status, ignoring case, to one of five list groups; null gives "local", and any
	 * unlisted status gives "", which groupClaimsByStatus drops.
	 */
	private static String toClaimStatusGroup(String status) {
		if(status == null) {return "local";}
		if(status.equalsIgnoreCase("not_shared") || status.equalsIgnoreCase("saved")) {
			return "not_shared";
		} else if(status.equalsIgnoreCase("shared") || status.equalsIgnoreCase("Transferred")) {
			return "shared";
		} else if(status.equalsIgnoreCase("approved") || status.equalsIgnoreCase("paid") || status.equalsIgnoreCase("closed") || status.equalsIgnoreCase("corrected")){
			return "approved";
		} else if(status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("under review")){
			return "incomplete";
		} else if(status.equalsIgnoreCase("rejected") || status.equalsIgnoreCase("duplicate")) {
			return "rejected";
		}  else {
			return "";
		}
	}
	/**
	 * Groups follow the order of their first item, each led by a header whose first field is the
	 * group key and whose showHeader is set. Statuses shared, paid, saved, closed give: header
	 * shared, the shared item, header approved, paid, closed, header not_shared, saved.
	 */
	public static List<ClaimsItem> groupClaimsByStatus(List<ClaimsItem> items) {
		LinkedHashMap<String, List<ClaimsItem>> map = new LinkedHashMap<>();
		List<ClaimsItem> slist = new ArrayList<>();
		for (ClaimsItem item : items) {
			String status = toClaimStatusGroup(item.status);
			if(map.containsKey(status)){
				List<ClaimsItem> list = map.get(status);
				list.add(item);
			} else {
				if(status.trim().length() > 0) {
					List<ClaimsItem> list = new ArrayList<>();
					list.add(item);
					map.put(status, list);
				}
			}
		}
		ArrayList<String> statusList = new ArrayList<>(map.keySet());
		for (int i = 0; i < statusList.size(); i++) {
			String status = statusList.get(i);
			List<ClaimsItem> list = map.get(status);
			if(list.size() > 0){
				ClaimsItem header = new ClaimsItem(status, "", "", "", "");
				header.showHeader = true;
				slist.add(header);
				slist.addAll(map.get(status));
			}
		}
		return slist;
	}
	/**
	 * Reorders rows so that rows with the same groupKey sit together, ordered by each key's first
	 * appearance and keeping input order within a group; keys A, B, A give A, A, B. All rows of a
	 * group end up holding the same StateSubject.
	 */
	public static List<InventoryRow> groupItems(List<InventoryRow> items) {
		LinkedHashMap<String, List<InventoryRow>> map = new LinkedHashMap<>();
		LinkedHashMap<String, StateSubject> stateObservables = new LinkedHashMap<>();
		List<InventoryRow> slist = new ArrayList<>();
		for (InventoryRow item : items) {
			//set the current value
			item.getStateSubject().onNext(item.state);

			// The row's current state has already gone to the subject it held on entry; from here
			// that subject may be replaced by the group's shared one.
			if(map.containsKey(item.groupKey)){
				//if a subject exists for the group, share it with this item
				if(stateObservables.containsKey(item.groupKey)) {
					StateSubject subj = stateObservables.get(item.groupKey);
					item.setStateSubject(subj);
				}
				List<InventoryRow> list = map.get(item.groupKey);
				list.add(item);
			} else {
				StateSubject subj = StateSubject.create();
				List<InventoryRow> list = new ArrayList<>();
				item.setStateSubject(subj);
				list.add(item);
				map.put(item.groupKey, list);
				stateObservables.put(item.groupKey, subj);
			}

		}

		ArrayList<String> keys = new ArrayList<>(map.keySet());
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			List<InventoryRow> list = map.get(key);
			if(list.size() > 0){
				slist.addAll(map.get(key));
			}
		}

		return slist;
	}

	/**
	 * Returns page number page of 15 entries, shorter at the end; with 20 entries page 1 gives
	 * entries 15–19 and page 2 gives null, as does any page of an empty array.
	 */
	public static String[] pageOf(int page, String[] cis){
		if(cis == null){
			return null;
		}
		int maxLen = 15;
		int start = page * maxLen;
		int end = start + maxLen;
		end = end <= cis.length ? end : cis.length;

		if(start > cis.length-1) {
			return null;
		} else {
            return Arrays.copyOfRange(cis, start, end);
        }
	}

	/**
	 * The url must contain '?', and only the text between the first and any second '?' is read.
	 * Pairs without exactly one '=' are skipped, values are not decoded, and a repeated key keeps
	 * its last value: "a=1&b&c=2=3" yields only a=1.
	 */
	public static HashMap<String, String> parseQueryParams(String url){
		HashMap<String, String> queryParams = new HashMap<>();
		String query = url.split("\\?")[1];
		String[] pairs = query.split("&");
		for(int i=0; i<pairs.length;i++){
			String[] qp = pairs[i].split("=");
			if(qp.length == 2) {
				queryParams.put(qp[0], qp[1]);
			}
		}
		return queryParams;
	}

	/**
	 * Classifies the opened url and campaign id into the source to be tracked.
	 *
	 * @param shareString - url that was opened
	 * @param campaignId - id of campaign to be tracked
	 * @return the source to be passed to analytics method
	 */
	public static String classifySource(final String shareString, @Nullable String campaignId) {
		// Checks run in this order and the first hit wins, so a push-tagged url that also contains
		// "/cart/" counts as PUSH; the campaign id is consulted only when no url rule matched.
		if((shareString != null && !shareString.isEmpty()) &&
				(shareString.toLowerCase(Locale.getDefault()).contains("utm_medium=push") ||
						shareString.toLowerCase(Locale.getDefault()).contains("utm_medium=mobile push") ||
						shareString.toLowerCase(Locale.getDefault()).contains("utm_medium=mobile%20push"))) {
			return WebPage.PUSH.getValue();
		}else if((shareString != null && !shareString.isEmpty()) &&
				(shareString.contains("/cart/"))) {
			return WebPage.CART.getValue();
		}else if((shareString != null && !shareString.isEmpty()) &&
				(shareString.contains("/customer/account/login/"))) {
			return WebPage.ACCOUNT.getValue();
		}else if((shareString != null && !shareString.isEmpty()) &&
				(shareString.equals(AppConstants.shopUrl))) {
			return WebPage.SHOP.getValue();
		}else if((shareString != null && !shareString.isEmpty()) &&
				(shareString.toLowerCase(Locale.getDefault()).contains("_FAQ.html".toLowerCase(Locale.getDefault())))) {
			return WebPage.FAQS.getValue();
		}else if((shareString != null && !shareString.isEmpty()) &&
				(shareString.toLowerCase(Locale.getDefault()).contains("terms"))) {
			return WebPage.TERMS_OF_SERVICE.getValue();
		}else if((shareString != null && !shareString.isEmpty()) &&
				(shareString.toLowerCase(Locale.getDefault()).contains("privacy"))) {
			return WebPage.PRIVACY_POLICY.getValue();
		}else if((shareString != null && !shareString.isEmpty()) &&
				(shareString.toLowerCase(Locale.getDefault()).contains("ada"))) {
			return WebPage.ACCESSIBILITY.getValue();
		} else if(campaignId != null && !campaignId.isEmpty() &&
				campaignId.equalsIgnoreCase("Banner")) {
			return WebPage.BANNER.getValue();
		} else {
			return WebPage.OTHER.getValue();
		}
	}

	public static void openUrlWithSource(Context context, String url, String source) {
		openUrlInBrowser(context, url, source);
	}

	/**
	 * Opens the url in the in-app browser with brand and language parameters appended.
	 *
	 * @param context - context where was called
	 * @param url - of the web page to be open in the browser
	 * @param source - identifier where was called from to open this url
	 */
	public static void openUrlInBrowser(Context context, String url, String source) {
		// A new "?" is added whatever the url already holds, so "/help" becomes
		// "/help?&brandid=CE&lan=" followed by the stored language setting.
		url += "?";
		url += "&brandid=CE";
		String languageToUse = ServiceLocator.get(AppPreferences.class).getContractorAssistSettings(context)
				.get("settingLanguage");
		url += "&lan=" + languageToUse;
		Intent intent = ServiceLocator.get(AppNavigator.class).webViewIntent(context);
		intent.putExtra("urlString", url);
		intent.putExtra("source", source);
		context.startActivity(intent);
	}

	public static String encodeBase64(String encoded) {
		return base64Encode(encoded);
	}

	/**
	 * Returns an empty Credential when decoding fails with one of the caught exceptions.
	 */
	@TargetApi(23)
	public static Credential decryptString(String encrypted, AliasKey aliasKey){
		CredentialDecoder decoder = new CredentialDecoder(aliasKey);

		Credential credential = new Credential();
		try {
			credential = decoder.decode(encrypted);
		} catch (IOException | BadPaddingException | IllegalBlockSizeException e) {
			e.printStackTrace();
		}

		return credential;

	}

	/**
	 * Returns null when decryption fails, so callers must handle a null result.
	 */
	public static String decryptEntry(Credential credential, AliasKey aliasKey){
		String v = null;
		try {
			StringDecryptor d = new StringDecryptor(aliasKey);
			v = d.decrypt(credential.encryptedValue, credential.initVector);
		} catch (CertificateException | UnrecoverableEntryException | NoSuchAlgorithmException |
				KeyStoreException | NoSuchPaddingException |
				NoSuchProviderException | IOException |
				InvalidKeyException | IllegalBlockSizeException |
				BadPaddingException | InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		return v;
	}

	@TargetApi(24)
	private static Locale getLocaleModern(Configuration config){
		return config.getLocales().get(0);
	}
	private static Locale getLocaleLegacy(Configuration config){
		return config.locale;
	}
	/**
	 * Uses the first configured locale on API 24 and later, and the single configuration locale
	 * before that.
	 */
	public static Locale resolveLocale(Context context) {
		Configuration configuration = context.getResources().getConfiguration();

		if(AppSettings.sdkVersion < 24){
			return getLocaleLegacy(configuration);
		} else {
			return getLocaleModern(configuration);
		}
	}

	/**
	 * Appends the present values in a fixed order with their unit labels and separators; each null
	 * field is skipped along with its label, so an item with only heatingCapacity gives that value
	 * followed by "K BTUH".
	 */
	public static String describeAhri(AhriResultsData r){
		StringBuilder sb = new StringBuilder();
		String seer = ((r.seer!=null)? DateUtils.formatNumber(r.seer)+" SEER, ":"");
		String eer = ((r.eer!=null)? DateUtils.formatNumber(r.eer)+" EER, ":"");
		String tons = ((r.btuh!=null)? r.btuh+" BTUH ":"");
		String afue = ((r.afue!=null)? DateUtils.formatNumber(r.afue)+"% AFUE, ":"");
		String btuh = ((r.heatingCapacity!=null)? r.heatingCapacity+"K BTUH":"");
		sb.append(seer).append(eer).append(tons).append(afue).append(btuh);
		return sb.toString();
	}


	@Override
	public String getUpgradeUrl(VersionInfo version, boolean isDarkMode) {
		// A major version below 1 is logged as an error, but the url is still built from it.
		if(version.major < 1){
			ServiceLocator.get(Logger.class).logEvent(Logger.ERROR, "Utility", "getUpgradeUrl - Custom Major Version is invalid: " + version.major, true);
		}

		// For major 4 the result is upgradeImageBase followed by "4_CE_light?wid=1000", or
		// "4_CE_dark?wid=1000" in dark mode.
		final String s = AppSettings.upgradeImageBase + version.major + "_CE";
		final String light = s+"_light?wid=1000";
		final String dark = s+"_dark?wid=1000";

		return isDarkMode ? dark : light;
	}

	@Override
	public Locale getLocale(Context context) {
		// The interface methods delegate to the static helpers, so both routes give the same
		// locale, calendar and version.
		return resolveLocale(context);
	}

	@Override
	public Calendar getCalendar(Context context) {
		return getDefaultCalendar(context);
	}

	@Override
	public String getVersion(Context context) {
		return getVersionOrFallback(context);
	}
}
