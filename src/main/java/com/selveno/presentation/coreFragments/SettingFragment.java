/*
 * Builds and drives a settings screen whose rows show biometric, language, market, location,
 * notification, branch, user id, app version, build date, legal links and in-progress feature
 * toggles. onCreate loads the language and market lists, the services from ServiceLocator and the
 * host activity as a ValidationListener. onCreateView inflates the layout, finds and labels every
 * row in initViews, then applies fonts. Each onResume refills the row values from preferences and
 * system state in bindValues, and each onPause writes language and market back through
 * saveSettings. Picking a market or branch starts a branch lookup whose result is read in
 * onActivityResult under request code 111.
 */
package com.selveno.presentation.coreFragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import app.repository.RelayState;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.utils.DateUtils;
import com.selveno.presentation.activity.BranchInformationActivity;
import com.selveno.presentation.activity.SplashActivity;
import com.selveno.presentation.activity.WebViewActivity;

import app.deeplink.BrandCode;

import api.ValidationListener;

import kotlin.jvm.functions.Function1;

import preferences.AppPreferences;
import app.contractor.web.ClipboardHelper;
import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.LocationProvider;
import helpers.PermissionChecker;
import app.contractor.web.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import config.AppConstants;

import analytics.Analytics;

import device.DeviceCheck;

import res.Arrays2;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import features.FeatureFlags;

import app.contractor.BranchRepository;
import app.contractor.ContractorAssistController;

import xn.b_2;

import kotlin.Unit;

/**
 * Fragment whose layout id comes from getLayoutId. Row views are looked up once per onCreateView
 * and their values are rewritten on every resume.
 */
public class SettingFragment extends BaseFragment {

    /**
     * Host activity, assigned in onCreateView before initViews runs, so listeners and bindValues
     * use it only after the view exists.
     */
    private Context context;

    // View declaration-PushNotifications
    private TextView pushNotificationsTitle; //PushNotifications

    // View declaration-Biometric
    private Switch biometricSwitch;

    // View declaration-Account
    private TextView accountTitle; //Account

    // View declaration-Language
    private TextView languageTitle; //Language
    private TextView languageValue;

    // View declaration-Market
    private TextView marketTitle; //Market
    private TextView marketValue;

    // View declaration-Location
    private TextView locationTitle; //Location
    private TextView locationValue;

    // View declaration-Notifications
    private TextView notificationsTitle; //Notifications
    private TextView notificationsValue;

    // View declaration-Branch
    private TextView branchTitle; //Branch
    private TextView branchValue;

    // View declaration-Device ID
    private TextView deviceIdTitle; //Device ID

    // View declaration-User ID
    private TextView userIdTitle;
    private TextView userIdValue;

    // View declaration-App Version
    private TextView appVersionTitle; //App Version
    private TextView appVersionValue;

    // View declaration-App Build Number
    private TextView buildNumberTitle; //App Build Number
    private TextView buildNumberValue;

    // View declaration-Proposal Number Prefix
    private TextView proposalPrefixTitle; //Proposal Number Prefix

    // View declaration-Term of Use
    private TextView termsOfUseTitle; //Terms of Use

    // View declaration-Privacy Policy
    private TextView privacyPolicyTitle; //Privacy Policy

    // View declaration-ADA
    private TextView adaTitle; //ADA

    private LinearLayout termsOfUseLayout; //Terms of use components.
    private LinearLayout privacyPolicyLayout; //Privacy Policy components.
    private LinearLayout adaLayout; //ADA components.
    private LinearLayout languageLayout; //Language components.
    private LinearLayout marketLayout; //Market components.

    /**
     * Filled from string array resources in onCreate and passed as the choice list to the language
     * dialog.
     */
    private ArrayList<String> languages; //String array collection for the languages.
    /**
     * Filled from string array resources in onCreate and passed as the choice list to the market
     * dialog.
     */
    private ArrayList<String> markets; //String array collection for the market number.
    /**
     * Created in onCreate; the notifications row hands each click to its onNext instead of opening
     * anything itself.
     */
    public b_2<Object> clickSubject;

    /**
     * Controller, preferences and location provider are fetched from ServiceLocator in onCreate,
     * before any view code uses them.
     */
    private ContractorAssistController controller;
    private AppPreferences preferences;
    private LocationProvider locationProvider;

    /**
     * Host activity cast in onCreate, so the hosting activity must implement ValidationListener or
     * the cast throws ClassCastException.
     */
    private ValidationListener listener;

    /**
     * Language code read from saved settings in bindValues; the language dialog gets it as the
     * current choice.
     */
    private String languageCode;
    /**
     * Market code read from saved settings in bindValues; it is saved together with a newly chosen
     * language so the market is kept.
     */
    private String marketCode;

    /**
     * Inflated layout that every findViewById in initViews and setupFeatureFlags searches.
     */
    private View rootView;

    /**
     * Attached in bindValues only after setChecked, so restoring the saved state on resume does
     * not fire it and does not clear stored credentials.
     */
    CompoundButton.OnCheckedChangeListener biometricChangeListener =
            new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The switch state is persisted on every toggle, whether it turns on or off.
                    ServiceLocator.get(AppPreferences.class).setBiometricEnabled(context, isChecked);

                    if (isChecked == false) {
                        // Stored biometric credentials are cleared only when the switch is turned
                        // off and the RelayState value is not empty; turning it on leaves them
                        // alone.
                        if (!ServiceLocator.get(RelayState.class).getValue().isEmpty()) {
                            ServiceLocator.get(AppPreferences.class).clearBiometricCredentials(context);
                        }
                    }
                }
            };

    /**
     * Read by onCreateView when it inflates the fragment's root view.
     */
    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentSettings;
    }


    /**
     * Runs once per onCreateView, after rootView and context are set. Several sections reuse the
     * same child ids (rowTitle, rowValue, sectionHeaderTitle), so each lookup is scoped to its own
     * section layout rather than rootView.
     */
    @SuppressLint("CutPasteId")
    private void initViews() {

        /*Push Notification components.*/
        LinearLayout pushNotificationLL = (LinearLayout) rootView.findViewById(ViewIds.pushNotificationsSection);

        /*Biometric component.*/
        LinearLayout biometricLL = (LinearLayout) rootView.findViewById(ViewIds.biometricSection);

        // On devices without biometric support pushNotificationsTitle and biometricSwitch stay
        // null; applyTypefaces and bindValues check the same condition before touching them.
        if (DeviceCheck.isBiometricSupported(context)) {

            pushNotificationsTitle = (TextView) pushNotificationLL.findViewById(ViewIds.sectionHeaderTitle);
            pushNotificationsTitle.setText(getResources().getString(StringIds.pushNotifications));

            biometricSwitch = (Switch) biometricLL.findViewById(ViewIds.biometricSwitch);
        } else {
            // Both the header and the switch section are hidden together when biometrics are
            // unsupported.
            pushNotificationLL.setVisibility(View.GONE);
            biometricLL.setVisibility(View.GONE);
        }

        /*Account components.*/
        LinearLayout accountLL = (LinearLayout) rootView.findViewById(ViewIds.accountSection);

        accountTitle = (TextView) accountLL.findViewById(ViewIds.sectionHeaderTitle);
        accountTitle.setText(getResources().getString(StringIds.account));

        /*Language components.*/
        LinearLayout languageLL = (LinearLayout) rootView.findViewById(ViewIds.languageSection);

        languageTitle = (TextView) languageLL.findViewById(ViewIds.rowTitle);
        languageTitle.setText(getResources().getString(StringIds.language));

        languageValue = (TextView) languageLL.findViewById(ViewIds.rowValue);
        languageValue.setOnClickListener(languageClickListener);

        /*Market components.*/
        LinearLayout marketLL = (LinearLayout) rootView.findViewById(ViewIds.marketSection);

        marketTitle = (TextView) marketLL.findViewById(ViewIds.rowTitle);
        marketTitle.setText(getResources().getString(StringIds.market));

        marketValue = (TextView) marketLL.findViewById(ViewIds.rowValue);
        marketValue.setOnClickListener(marketClickListener);

        /*Notification components.*/
        LinearLayout notificationsLL = (LinearLayout) rootView.findViewById(ViewIds.notificationsSection);

        notificationsTitle = (TextView) notificationsLL.findViewById(ViewIds.rowTitle);
        notificationsTitle.setText(getResources().getString(StringIds.notifications));
        notificationsTitle.setOnClickListener(notificationsClickListener);

        notificationsValue = (TextView) notificationsLL.findViewById(ViewIds.rowValue);
        notificationsValue.setOnClickListener(notificationsClickListener);

        /*Location components.*/
        LinearLayout locationLL = (LinearLayout) rootView.findViewById(ViewIds.locationSection);

        locationTitle = (TextView) locationLL.findViewById(ViewIds.rowTitle);
        locationTitle.setText(getResources().getString(StringIds.location));

        locationValue = (TextView) locationLL.findViewById(ViewIds.rowValue);
        locationValue.setOnClickListener(locationSettingsClickListener);

        LinearLayout branchLL = (LinearLayout) rootView.findViewById(ViewIds.branchSection);
        branchTitle = (TextView) branchLL.findViewById(ViewIds.rowTitle);
        branchTitle.setText(getResources().getString(StringIds.branch));

        branchValue = (TextView) branchLL.findViewById(ViewIds.rowValue);
        // Fills the branch text at creation from BranchRepository, or the no-branch string when
        // none is set.
        showBranchName(getActivity(), branchValue);

        /*Device ID components.*/
        LinearLayout deviceIdLL = (LinearLayout) rootView.findViewById(ViewIds.deviceIdSection);

        deviceIdTitle = (TextView) deviceIdLL.findViewById(ViewIds.sectionHeaderTitle);
        deviceIdTitle.setText(getResources().getString(StringIds.deviceId));

        LinearLayout userIdLL = (LinearLayout) rootView.findViewById(ViewIds.userIdSection);

        userIdTitle = (TextView) userIdLL.findViewById(ViewIds.rowTitle);
        userIdTitle.setText(getResources().getString(StringIds.userId));

        userIdValue = (TextView) userIdLL.findViewById(ViewIds.rowValue);
        userIdValue.setOnClickListener(copyUserIdClickListener);

        LinearLayout appVersionLL = (LinearLayout) rootView.findViewById(ViewIds.appVersionSection);

        appVersionTitle = (TextView) appVersionLL.findViewById(ViewIds.infoTitle);
        appVersionTitle.setText(getResources().getString(StringIds.appVersion));

        appVersionValue = (TextView) appVersionLL.findViewById(ViewIds.infoValue);

        LinearLayout appBuildNumberLL = (LinearLayout) rootView.findViewById(ViewIds.buildNumberSection);

        buildNumberTitle = (TextView) appBuildNumberLL.findViewById(ViewIds.infoTitle);
        buildNumberTitle.setText(getResources().getString(StringIds.buildNumber));

        buildNumberValue = (TextView) appBuildNumberLL.findViewById(ViewIds.infoValue);

        LinearLayout proposalNumberPrefixLL = (LinearLayout) rootView.findViewById(ViewIds.proposalPrefixSection);

        proposalPrefixTitle = (TextView) proposalNumberPrefixLL.findViewById(ViewIds.sectionHeaderTitle);
        proposalPrefixTitle.setText(getResources().getString(StringIds.proposalPrefix));

        LinearLayout termsOfUseLL = (LinearLayout) rootView.findViewById(ViewIds.termsOfUseSection);

        termsOfUseTitle = (TextView) termsOfUseLL.findViewById(ViewIds.linkTitle);
        termsOfUseTitle.setText(getResources().getString(StringIds.termsOfUse));

        LinearLayout privacyPolicyLL = (LinearLayout) rootView.findViewById(ViewIds.privacyPolicySection);

        privacyPolicyTitle = (TextView) privacyPolicyLL.findViewById(ViewIds.linkTitle);
        privacyPolicyTitle.setText(getResources().getString(StringIds.privacyPolicy));

        LinearLayout adaLL = (LinearLayout) rootView.findViewById(ViewIds.adaSection);
        adaTitle = (TextView) adaLL.findViewById(ViewIds.linkTitle);
        adaTitle.setText(getResources().getString(StringIds.ada));
        // The whole ADA row is clickable, not only its title text.
        adaLayout = adaLL;

        adaLayout.setOnClickListener(adaClickListener);
        // Only the branch value text opens the lookup; the branch title has no listener.
        branchValue.setOnClickListener(branchClickListener);

        termsOfUseLayout = (LinearLayout) rootView.findViewById(ViewIds.termsOfUseSection);
        termsOfUseLayout.setOnClickListener(termsClickListener);

        privacyPolicyLayout = (LinearLayout) rootView.findViewById(ViewIds.privacyPolicySection);
        privacyPolicyLayout.setOnClickListener(privacyClickListener);

        /*Language components.*/
        languageLayout = (LinearLayout) rootView.findViewById(ViewIds.languageSection);
        // Both the language value text and the whole language section open the same dialog.
        languageLayout.setOnClickListener(languageClickListener);

        /*Market components.*/
        marketLayout = (LinearLayout) rootView.findViewById(ViewIds.marketSection);

        // The market row is shown and clickable only when the build's brand id matches
        // BrandCode.CE; every other brand hides it.
        if (AppConstants.brandId.equals(BrandCode.CE.toString())) {
            marketLayout.setOnClickListener(marketClickListener);
            marketLayout.setVisibility(View.VISIBLE);
        } else {
            marketLayout.setVisibility(View.GONE);
        }

        /*Future features.*/
        setupFeatureFlags();
    }

    /**
     * Opens the market picker with the market list; the dialog receives marketValue and the
     * selection callback.
     */
    private View.OnClickListener marketClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            DialogHelper.showMarketDialog(getActivity(), markets, getResources().getString(StringIds.selectMarket), marketValue, marketSelectedCallback);
        }
    };

    /**
     * Invoked with the chosen market number after the market dialog closes.
     */
    private Function1<String, Unit> marketSelectedCallback = new Function1<String, Unit>() {
        @Override
        public Unit invoke(String marketNumber) {
            // Uses the languageCode loaded in bindValues, so the saved language is kept while only
            // the market changes.
            changeMarket(getActivity(), languageCode, marketNumber, branchValue);
            return null;
        }
    };

    /**
     * Shared by the notifications title and value; it does no work itself and only passes the
     * clicked view on.
     */
    private View.OnClickListener notificationsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickSubject.onNext(v);
        }
    };

    /**
     * Opens the system location source settings. bindValues also assigns it to the location value
     * once the location permission is granted.
     */
    private View.OnClickListener locationSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);

        }
    };

    /**
     * Copies the controller's current user id, not the displayed text, then shows a long toast
     * confirming the copy.
     */
    private View.OnClickListener copyUserIdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userId = controller.getUserId();
            ClipboardHelper.copyToClipboard(context, userId);
            Toast.makeText(context, context.getResources().getString(StringIds.copiedToClipboard), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Opens this app's system details page, used when the location permission is missing so the
     * user can grant it there.
     */
    private View.OnClickListener appSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The data URI is "package:" followed by the running app's package name, which selects
            // which app's details page opens.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK opens the settings page in its own task; NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep it out of the back stack and the recents list once left.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }
    };

    /**
     * Opens the language dialog with the current code, the language list, a title, the value view
     * and three callbacks, built fresh on each click.
     */
    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogHelper.showLanguageDialog(
                    getActivity(),
                    languageCode,
                    languages,
                    getResources().getString(StringIds.selectLanguage),
                    languageValue,
                    createLanguageSavedCallback(),
                    createLanguageChangeCallback(),
                    createRestartCallback());
        }
    };

    /**
     * Callback that saves a chosen language code together with the current marketCode field, so
     * the stored market is kept.
     */
    private Function1<String, Unit> createLanguageSavedCallback() {
        return new Function1<String, Unit>() {
            @Override
            public Unit invoke(String languageCode) {
                // The parameter languageCode hides the field of the same name, so the newly chosen
                // code is saved rather than the old one.
                ServiceLocator.get(AppPreferences.class).saveLanguageAndMarket(context, languageCode, marketCode);
                return null;
            }
        };
    }

    /**
     * Callback that restarts the app at SplashActivity from the activity the dialog passes in.
     */
    private Function1<Activity, Unit> createRestartCallback() {
        return new Function1<Activity, Unit>() {
            @Override
            public Unit invoke(Activity activity) {
                Intent restartIntent = new Intent(activity, SplashActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the current task, so the app
                // starts over from the splash screen.
                restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(restartIntent);
                return null;
            }
        };
    }

    /**
     * Writes the branch name into the given view. The local is named branchNumber but holds either
     * the repository's branch name or the no-branch string.
     */
    private void showBranchName(Activity activity, TextView textView) {
        String branchNumber;
        // hasBranch is checked before getBranchName; without a branch the activity's noBranch
        // string is shown.
        if (ServiceLocator.get(BranchRepository.class).hasBranch()) {
            branchNumber = ServiceLocator.get(BranchRepository.class).getBranchName();
        } else {
            branchNumber = activity.getString(StringIds.noBranch);
        }

        textView.setText(branchNumber);

    }

    /**
     * Saves the language and market pair first, refreshes the branch text from the repository,
     * then opens the branch lookup.
     */
    private void changeMarket(Activity activity, String languageCode, String marketNumber, TextView textView) {
        ServiceLocator.get(AppPreferences.class).saveLanguageAndMarket(activity, languageCode, marketNumber);
        showBranchName(activity, textView);
        // Same request code 111 as openBranchLookup, so onActivityResult handles a branch chosen
        // after a market change like a direct branch pick.
        startActivityForResult(BranchInformationActivity.createLookupIntent(activity), 111);
    }

    /**
     * Called from onResume, so values reflect changes made in system settings while the user was
     * away. It needs the views from initViews.
     */
    private void bindValues() {

        /*Biometric setup.*/
        if (DeviceCheck.isBiometricSupported(context)) {

            // Reads the saved flag each resume, so the switch matches stored state even if it
            // changed elsewhere.
            boolean isBiometricEnable = preferences.isBiometricEnabled(context);
            biometricSwitch.setChecked(isBiometricEnable);

            //Set onCheckedChangeListener to the switch.
            biometricSwitch.setOnCheckedChangeListener(biometricChangeListener);
        }

        /*App Version.*/
        String appVersion = Utility.getVersionOrFallback(context);
        appVersionValue.setText(appVersion);

        /*App Build Version*/
        Date buildDate = new Date(1632923432531L);

        // Formats the fixed epoch millisecond value above in the device's default time zone and
        // calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(buildDate);
        // Calendar.MONTH is zero-based, so one is added; January gives 0 + 1 = 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Month, day and year are joined with slashes and no zero padding; month 1, day 5 gives
        // "1/5/" followed by the year.
        String buildDateString = month + "/" + day + "/" + year;

        buildNumberValue.setText(buildDateString);

        /*User ID.*/
        String usedId = controller.getUserId();
        // Shows the controller's user id; copyUserIdClickListener reads the same value again when
        // the row is clicked.
        userIdValue.setText(usedId);

        //Default language code.
        languageCode = preferences.getSettings(getActivity()).get("settingLanguage");

        //Default market code.
        marketCode = preferences.getSettings(getActivity()).get("settingMarket");

        //Default language.
        languageValue.setText(DateUtils.getLanguageName(getActivity(), languageCode));

        //Default market number.
        marketValue.setText(marketCode);

        /*Location.*/
        boolean isLocationServicesEnable = locationProvider.isLocationEnabled();

        //Location permission not granted: open the app settings.
        if (!ServiceLocator.get(PermissionChecker.class)
                .hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {

            // A missing coarse location permission shows Off whether or not location services are
            // enabled.
            locationValue.setText(getResources().getString(StringIds.off));
            // Replaces the listener set in initViews, so a tap opens the app details page where
            // the permission can be granted.
            locationValue.setOnClickListener(appSettingsClickListener);

        } else {

            // With the permission granted, the label follows the location services state, and
            // either state opens the location source settings.
            if (!isLocationServicesEnable) {
                locationValue.setText(getResources().getString(StringIds.off));
                locationValue.setOnClickListener(locationSettingsClickListener);
            } else {
                locationValue.setText(getResources().getString(StringIds.on));
                locationValue.setOnClickListener(locationSettingsClickListener);
            }
        }

        /*Notifications.*/
        String notificationsStatus =
                NotificationManagerCompat.from(context).areNotificationsEnabled()
                        ? getResources().getString(StringIds.on)
                        : getResources().getString(StringIds.off);

        // On or Off comes from NotificationManagerCompat's app-wide notifications flag, read fresh
        // on each resume.
        notificationsValue.setText(notificationsStatus);
    }

    /**
     * Opens branch lookup with request code 111; onActivityResult shows the chosen branch.
     */
    private void openBranchLookup() {
        Intent branchLookupIntent = BranchInformationActivity.createLookupIntent(context);
        startActivityForResult(branchLookupIntent, 111);
    }

    /**
     * Handles the branch lookup result; other request codes and canceled results leave the branch
     * text unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Requires request code 111 and result code -1, which is Activity.RESULT_OK.
        if (requestCode == 111 && resultCode == -1) {
            // Reads the chosen branch name from the "changedBranchName" extra of the result
            // intent.
            String branchName = data.getStringExtra("changedBranchName");

            branchValue.setText(branchName);
        }
    }

    /**
     * Called from onPause. It takes language and market from the texts shown on screen, not from
     * the languageCode and marketCode fields.
     */
    private void saveSettings() {

        int contractorId = controller.getContractorId();
        String userId = controller.getAccountId();

        // The displayed language name is turned back into a code by DateUtils.getLanguageCode,
        // reversing the getLanguageName call in bindValues.
        String languageCode = DateUtils.getLanguageCode(getActivity(), languageValue.getText().toString());

        // Always saved locally, for every brand.
        preferences.saveLanguageAndMarket(getActivity(), languageCode, marketValue.getText().toString());

        // Only the BrandCode.CE brand also sends contractor id, account id, language and market to
        // the controller; other brands keep them only in preferences.
        if (AppConstants.brandId.equals(BrandCode.CE.toString())) {
            controller.updateUserSettings(
                    contractorId,
                    userId,
                    languageCode,
                    marketValue.getText().toString());
        }
    }

    /**
     * Callback that asks the controller to apply the chosen language to the activity's base
     * context.
     */
    private Function1<String, Unit> createLanguageChangeCallback() {
        return new Function1<String, Unit>() {

            @Override
            public Unit invoke(String str) {
                controller.applyLanguage(str, getActivity().getBaseContext());
                return null;
            }
        };
    }

    /**
     * Runs after initViews in onCreateView, so every field it sets except the biometric-only title
     * is already assigned.
     */
    private void applyTypefaces() {

        // pushNotificationsTitle is assigned only on devices with biometric support, so it may be
        // null here.
        if (pushNotificationsTitle != null) {
            pushNotificationsTitle.setTypeface(FontLoader.getRegularFont(getActivity()));
        }

        accountTitle.setTypeface(FontLoader.getRegularFont(getActivity()));

        languageTitle.setTypeface(FontLoader.getRegularFont(getActivity()));
        languageValue.setTypeface(FontLoader.getRegularFont(getActivity()));

        marketTitle.setTypeface(FontLoader.getRegularFont(getActivity()));
        marketValue.setTypeface(FontLoader.getRegularFont(getActivity()));

        branchTitle.setTypeface(FontLoader.getRegularFont(getActivity()));

        branchValue.setTypeface(FontLoader.getRegularFont(getActivity()));

        deviceIdTitle.setTypeface(FontLoader.getRegularFont(getActivity()));

        userIdTitle.setTypeface(FontLoader.getRegularFont(getActivity()));
        userIdValue.setTypeface(FontLoader.getRegularFont(getActivity()));

        appVersionTitle.setTypeface(FontLoader.getRegularFont(getActivity()));
        appVersionValue.setTypeface(FontLoader.getRegularFont(getActivity()));

        buildNumberTitle.setTypeface(FontLoader.getRegularFont(getActivity()));
        buildNumberValue.setTypeface(FontLoader.getRegularFont(getActivity()));

        proposalPrefixTitle.setTypeface(FontLoader.getRegularFont(getActivity()));

        termsOfUseTitle.setTypeface(FontLoader.getRegularFont(getActivity()));

        privacyPolicyTitle.setTypeface(FontLoader.getRegularFont(getActivity()));

        adaTitle.setTypeface(FontLoader.getRegularFont(getActivity()));
    }

    /**
     * Opens the branch lookup when the branch value text is tapped.
     */
    private View.OnClickListener branchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openBranchLookup();
        }
    };

    /**
     * Opens WebViewActivity with the terms page address in the "urlString" extra and a source
     * label in the "source" extra.
     */
    private View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("urlString", "https://portal.example/terms-of-use/");
            intent.putExtra("source", "terms webview");
            startActivity(intent);
        }
    };

    /**
     * Opens WebViewActivity with the privacy policy address in the "urlString" extra and its own
     * "source" label.
     */
    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("urlString", "https://mobile-assets.example/web-root/privacy_policy/Privacy.html");
            intent.putExtra("source", "privacy webview");
            startActivity(intent);
        }
    };

    /**
     * Builds the ADA page address from the brand id and the device language, then opens it in
     * WebViewActivity.
     */
    private View.OnClickListener adaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // The device's default language, passed through
            // ContractorAssistController.normalizeLanguage before it is put into the address.
            String locale = Locale.getDefault().getLanguage();
            locale = ContractorAssistController.normalizeLanguage(locale);
            // The first %s becomes AppConstants.brandId and the second becomes the normalized
            // language, filling the brandid and lan query values.
            String url = String.format("https://mobile-assets.example/web-root/FAQs/ADA_Standards.html?brandid=%s&lan=%s", AppConstants.brandId, locale);
            intent.putExtra("urlString", url);

            intent.putExtra("source", "ADA");
            startActivity(intent);
        }
    };

    /**
     * Runs before onCreateView, so the lists, services and listener are ready when views are built
     * and bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The string arrays are copied into new ArrayLists for the dialogs.
        languages = new ArrayList<>(Arrays.asList(getResources().getStringArray(Arrays2.languages)));
        markets = new ArrayList<>(Arrays.asList(getResources().getStringArray(Arrays2.markets)));

        controller = ServiceLocator.get(ContractorAssistController.class);
        preferences = ServiceLocator.get(AppPreferences.class);
        locationProvider = ServiceLocator.get(LocationProvider.class);

        // Created here rather than per view, so the same object is used by every notifications
        // click for the fragment's life.
        clickSubject = b_2.P();

        // getActivity is cast to ValidationListener, so the host must implement it; onResume and
        // onPause report to it with the fragment's tag.
        listener = (ValidationListener) getActivity();

    }

    /**
     * Inflates without attaching to the container, sets context, builds the rows, then applies
     * fonts; this order is required because applyTypefaces uses views found by initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(getLayoutId(), container, false);
        // Must be set before initViews, which passes context to DeviceCheck and to
        // setupFeatureFlags.
        context = getActivity();

        // Also builds the feature flag rows, because setupFeatureFlags is called at the end of
        // initViews.
        initViews();
        applyTypefaces();

        return rootView;
    }

    /**
     * Saves settings and then tells the listener onSuccess with this fragment's tag whenever the
     * screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Reads language and market from the displayed texts, so a dialog choice made on this
        // screen is stored even if no callback saved it.
        saveSettings();
        listener.onSuccess(getTag());
    }

    /**
     * Refreshes values and then tells the listener onFailure with this fragment's tag on every
     * resume, before logging the screen view.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Re-reads biometric, version, build date, user id, language, market, location and
        // notification state each time the screen returns.
        bindValues();
        listener.onFailure(getTag());

        Analytics.trackScreen("Settings");
    }

    /**
     * Adds one toggle row for each feature flag marked inProgress and shows the section only when
     * at least one exists.
     */
    private void setupFeatureFlags() {

        //Feature flags.
        FeatureFlags featureFlags = preferences.getFeatureFlags(context);

        //Whether any feature is in progress.
        boolean active = false;
        // Stops at the first in-progress flag; with flags [done, inProgress] active becomes true
        // at index 1, and an empty list leaves it false.
        for (int index = 0; index < featureFlags.flags.size(); index++) {
            if (featureFlags.flags.get(index).inProgress) {
                active = true;
                break;
            } else {
                active = false;
            }
        }

        // The header is found inside rootView; its title text is set and upper-cased with the
        // default locale.
        LinearLayout featuresHeaderLL = rootView.findViewById(ViewIds.featuresHeaderSection);

        //Features in progress title.
        TextView titleTV = featuresHeaderLL.findViewById(ViewIds.sectionHeaderTitle);
        titleTV.setText("Features in progress".toUpperCase(Locale.getDefault()));
        titleTV.setTypeface(FontLoader.getRegularFont(getActivity()));

        //Display the features section if active is true, hide otherwise.
        featuresHeaderLL.setVisibility(active ? View.VISIBLE : View.GONE);

        // The container is in a freshly inflated rootView, so rows are added once per onCreateView
        // and not stacked on resume.
        LinearLayout featuresLL = rootView.findViewById(ViewIds.featuresContainer);
        featuresLL.setVisibility(active ? View.VISIBLE : View.GONE);

        // Second pass over the same list; flags that are not in progress are skipped, so with
        // [done, inProgress] only one row is added.
        for (int index = 0; index < featureFlags.flags.size(); index++) {

            if (!featureFlags.flags.get(index).inProgress) continue;

            // Each row is inflated without a parent and appended to the container at the end of
            // the loop.
            View view = getActivity().getLayoutInflater().inflate(LayoutIds.itemFeatureFlag, null);
            TextView tv_title = view.findViewById(ViewIds.rowTitle); //Title.
            tv_title.setTypeface(FontLoader.getRegularFont(getActivity()));

            tv_title.setText(featureFlags.flags.get(index).title);

            SwitchCompat sw_status = view.findViewById(ViewIds.featureSwitch); //Status.
            sw_status.setChecked(featureFlags.flags.get(index).enabled);
            // Copied into a local that is not reassigned, so the anonymous listener can capture
            // the index.
            int finalIndex = index;
            sw_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean status) {
                    // Toggling a row sends that flag's key and new state to the controller; the
                    // list is not read again, so the row keeps its own key.
                    controller.setFeatureEnabled(featureFlags.flags.get(finalIndex).key, status);
                }
            });

            // Rows are added in list order, matching the order of flags in FeatureFlags.
            featuresLL.addView(view);
        }
    }

}
