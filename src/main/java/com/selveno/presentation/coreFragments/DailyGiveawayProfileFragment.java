/*
 * Collects a daily-giveaway registration profile (name, email, zip, job role, opt-in) and submits
 * it through GiveawayRepository. The profile comes from the "dailyGiveawayProfile" argument or is
 * created fresh, and watchers, spinner and checkbox write each edit into it. View creation
 * subscribes to banner and option streams, then calls loadData; option results fill the job-role
 * spinner and may supply a banner URL. Submitting validates the form, shows a waiting popup and
 * subscribes to store and submit results. The first result dismisses the popup and cancels both;
 * it then saves locally off the main thread or shows an opt-in or opt-out confirmation.
 */
package com.selveno.presentation.coreFragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import app.locator.ServiceLocator;

import com.es.CEdev.customViews.InputText;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.presentation.activity.landingpage.DailyGiveawayPageActivity;

import landing.LandingType;

import api.ValidationListener;

import app.usecase.UserAuthenticatedUseCase;

import app.contractor.web.DialogHelper;
import app.contractor.web.FormFieldHelper;
import app.contractor.web.ImageLoader;
import app.contractor.web.DeepLinkLauncher;
import app.contractor.web.ViewUtils;
import app.contractor.web.Utility;

import app.settings.AppSettings;

import analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

import giveaway.GiveawayProfile;
import models.ProfileOption;

import giveaway.ColorIds;
import giveaway.LayoutIds;
import giveaway.StringIds;
import giveaway.ViewIds;

import callbacks.ActionCallback;

import app.home.adapter.IconListAdapter;

import rx.Subscription;

import app.contractor.ContractorAssistController;
import app.contractor.EntitlementPopUpController;
import app.contractor.GiveawayRepository;

import kotlin.Unit;

public class DailyGiveawayProfileFragment extends BaseFragment {

    private InputText firstNameInput;
    private InputText lastNameInput;
    private InputText emailInput;
    private InputText zipInput;

    private Spinner roleSpinner;

    private Button submitButton;
    private TextView termsText;

    private ContractorAssistController settings;

    /**
     * Filled by populateOptionLists according to each option's type; only jobRoleOptions backs a
     * spinner, and its index 0 is the placeholder added in onCreateView.
     */
    List<Object> purchaseRoleOptions = new ArrayList<>();
    List<Object> jobRoleOptions = new ArrayList<>();
    List<Object> yearsExperienceOptions = new ArrayList<>();
    List<Object> companyTrucksOptions = new ArrayList<>();

    private View rootView;
    private Activity activity;
    private ValidationListener host;
    private FormFieldHelper inputHelper;
    private TextView hintText;
    private GiveawayRepository profileService;
    /**
     * The four subscriptions are kept in fields so the result handlers and onDestroyView can
     * cancel them.
     */
    private Subscription bannerSubscription;
    private Subscription optionsSubscription;
    private Subscription storeSubscription;
    private Subscription submitSubscription;
    private AppCompatImageView bannerImage;
    private UserAuthenticatedUseCase featureFlag;

    /**
     * Shared form model: the watchers and listeners write into it, and submitProfile sends it.
     */
    private GiveawayProfile profile;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentDailyGiveawayProfile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        host = (ValidationListener) getActivity();
        inputHelper= new FormFieldHelper(getActivity());
        profileService = ServiceLocator.get(GiveawayRepository.class);
        settings = ServiceLocator.get(ContractorAssistController.class);
        featureFlag = ServiceLocator.get(UserAuthenticatedUseCase.class);

        profile
          = getArguments() != null ?
               (GiveawayProfile) getArguments().get("dailyGiveawayProfile")
               : null;

        // Guarantees a non-null profile, so the getters used when building the view need no null
        // checks.
        profile
          = profile == null ?
                new GiveawayProfile()
                : profile;

        // Fills in the token and app id before any field is bound or submitted.
        ensureProfileDefaults();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        firstNameInput = (InputText) rootView.findViewById(ViewIds.firstNameInput);
        lastNameInput = (InputText) rootView.findViewById(ViewIds.lastNameInput);
        emailInput = (InputText) rootView.findViewById(ViewIds.emailInput);
        zipInput = (InputText) rootView.findViewById(ViewIds.zipInput);

        lastNameInput.editText.setInputType(InputType.TYPE_CLASS_TEXT |
                                     InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        emailInput.editText.setInputType(InputType.TYPE_CLASS_TEXT |
                                  InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        zipInput.editText.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // Must run after zipInput has been looked up, because it toggles that field.
        updateFieldsEnabled();

        TextView fieldMessageText = (TextView) rootView.findViewById(ViewIds.fieldMessage);

        inputHelper.bindTextField(profile.getFirstName(),
                                  firstNameInput,
                                  fieldMessageText,
                                  StringIds.firstNameLabel,
                                  StringIds.fieldRequired,
                                  firstNameWatcher,
                                  true,
                                  0);

        inputHelper.setupTextField(profile.getLastName(),
                                   lastNameInput,
                                   fieldMessageText,
                                   StringIds.lastNameLabel,
                                   StringIds.fieldRequired,
                                   lastNameWatcher,
                                   true);

        inputHelper.setupTextField(profile.getEmail(),
                                   emailInput,
                                   fieldMessageText,
                                   StringIds.emailLabel,
                                   StringIds.fieldRequired,
                                   emailWatcher,
                                   true);

        inputHelper.setupTextField(profile.getZip(),
                                   zipInput,
                                   fieldMessageText,
                                   StringIds.zipLabel,
                                   StringIds.fieldRequired,
                                   zipWatcher,
                                   true);

        roleSpinner = (Spinner) rootView.findViewById(ViewIds.jobRoleSpinner);

        // Cleared and reseeded on every view creation so a recreated view does not pile up old
        // options; validateForm and roleSelectedListener treat the placeholder at index 0 as no
        // choice.
        jobRoleOptions.clear();
        jobRoleOptions.add(new ProfileOption(activity.getResources().getString(StringIds.selectJobRole)));

        inputHelper.setupSpinner(0,
                                 roleSpinner,
                                 jobRoleOptions,
                                 roleSelectedListener);

        submitButton = (Button) rootView.findViewById(ViewIds.submitButton);
        submitButton.setOnClickListener(submitClickListener);

        optInCheckBox = (AppCompatCheckBox) rootView.findViewById(ViewIds.optInCheckBox);
        optInCheckBox.setOnCheckedChangeListener(optInChangedListener);

        // optedIn records the state at view creation, and validateForm and isOptingOut compare
        // against it. setChecked fires optInChangedListener, which writes the same value back into
        // the profile.
        optedIn = profile.isOptedIn();
        optInCheckBox.setChecked(optedIn);

        subscribeToData();

        termsText = (TextView) rootView.findViewById(ViewIds.termsText);
        String terms = String.format(activity.getString(StringIds.termsFormat), activity.getString(StringIds.officialRules));
        // The official-rules phrase inside the formatted terms becomes a tappable, colored span;
        // LinkMovementMethod is what lets the span receive taps.
        termsText.setText(makeClickableLink(terms, activity.getString(StringIds.officialRules)), TextView.BufferType.SPANNABLE);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        hintText = (TextView) rootView.findViewById(ViewIds.jobRoleHint);

        return rootView;
    }

    private void subscribeToData() {

        // The banner and options results race: whichever arrives first cancels both subscriptions,
        // so only one handler runs. The banner path loads the default banner, and the options path
        // fills the lists and may pick a banner from them.
        bannerSubscription =
          profileService.bannerObservable.subscribe(
           new ActionCallback<Object>() {
               @Override
               public void call(Object result) {
                   bannerSubscription.unsubscribe();
                   optionsSubscription.unsubscribe();
                   loadBannerImage(null);
               }
           });

        optionsSubscription =
          profileService.optionsObservable.subscribe(
            new ActionCallback<Object>() {
                @Override
                public void call(Object result) {
                    bannerSubscription.unsubscribe();
                    optionsSubscription.unsubscribe();
                    populateOptionLists((List<ProfileOption>) result);
                }
            });

        // Called only after both subscriptions are assigned, because each handler unsubscribes
        // through these fields.
        profileService.loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancels any stream still pending so no callback touches views that are being torn down.
        unsubscribeIfSet(bannerSubscription);
        unsubscribeIfSet(optionsSubscription);
        unsubscribeIfSet(storeSubscription);
        unsubscribeIfSet(submitSubscription);
        super.onDestroyView();
    }

    private void unsubscribeIfSet(Subscription subscription) {
        if (subscription != null) subscription.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this fragment's name to the host through onFailure on each resume and logs a
        // registration view event.
        host.onFailure("DailyGiveawayProfileFragment");
        Analytics.logEvent("Giveaway Registration");
    }

    private ActionCallback<CharSequence> firstNameWatcher
      = new ActionCallback<CharSequence>() {
        @Override
        public void call(CharSequence value) {
            // Each change to a field overwrites the matching profile field, so the profile follows
            // the visible text.
            profile.firstName = value.toString();
        }
    };

    private ActionCallback<CharSequence> lastNameWatcher
      = new ActionCallback<CharSequence>() {
        @Override
        public void call(CharSequence value) {
            profile.lastName = value.toString();
        }
    };

    private ActionCallback<CharSequence> emailWatcher
      = new ActionCallback<CharSequence>() {
        @Override
        public void call(CharSequence value) {
            profile.email = value.toString();
        }
    };

    private ActionCallback<CharSequence> zipWatcher
      = new ActionCallback<CharSequence>() {
        @Override
        public void call(CharSequence value) {
            profile.zip = value.toString();
        }
    };

    private AdapterView.OnItemSelectedListener roleSelectedListener
      = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent,
                                   View view,
                                   int pos,
                                   long id) {

            // Position 0 is the placeholder: it blanks the hint and leaves profile.jobRole
            // unchanged.
            if (pos == 0) hintText.setText(" ");
            else {
                // jobRoleOptions holds ProfileOption items in spinner order, so pos indexes into
                // it directly.
                profile.jobRole = ((ProfileOption) jobRoleOptions.get(pos)).value;

                String hint = activity.getResources().getString(StringIds.jobRoleSelectedHint);
                SpannableStringBuilder sb = inputHelper.buildStyledLabel(hint);
                hintText.setText(sb);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AppCompatCheckBox optInCheckBox;
    private boolean optedIn = false;

    /**
     * Keeps the profile's opt-in flag in step with the checkbox as the user toggles it.
     */
    private final CompoundButton.OnCheckedChangeListener optInChangedListener
      = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            profile.setOptedIn(isChecked);
        }
    };

    private View.OnClickListener submitClickListener
      = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is sent if any check fails; the user sees a single error for the first
            // failing check.
            if (validateForm()) {
                ServiceLocator.get(EntitlementPopUpController.class).showWaiting(activity);

                // Both result streams are subscribed before submitProfile is called, and each
                // callback unsubscribes both through these fields.
                storeSubscription
                  = profileService.storeObservable.subscribe(storeCallback);

                submitSubscription
                  = profileService.submitObservable.subscribe(submitCallback);

                // Copies the checkbox state into the profile just before sending; isOptingOut
                // later compares it with optedIn.
                updateOptInState();

                profileService.submitProfile(profile);
            }
        }
    };

    /**
     * Ends the waiting popup and cancels both result subscriptions, then saves the profile locally
     * on a new thread so the UI thread is not blocked.
     */
    private ActionCallback storeCallback
      = new ActionCallback<Object>() {
        @Override
        public void call(Object o) {
            ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
            submitSubscription.unsubscribe();
            storeSubscription.unsubscribe();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    profileService.storeProfileLocally(profile);

                    // The fragment may be detached by the time the background save finishes; a
                    // null activity skips the toast.
                    final Activity current = getActivity();
                    if (current == null) return;

                    // A Toast must be shown from the UI thread, so the background thread posts it
                    // with runOnUiThread.
                    current.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(current,
                                           "SubmitProfile/Failure -> StoreProfileLocally/Success",
                                            Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });

            thread.start();
        }
    };

    /**
     * The dialog depends on isOptingOut: a user opted in at view creation who has now unchecked
     * the box gets the opt-out message, and anyone else gets the registration confirmation. Both
     * dialogs lead to the home screen.
     */
    private ActionCallback submitCallback
      = new ActionCallback<Object>() {
        @Override
        public void call(Object o) {
            ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
            submitSubscription.unsubscribe();
            storeSubscription.unsubscribe();

            if (isOptingOut()) {
                showOptOutDialog();
                Analytics.logEvent("Giveaway Registration Opted Out");
            } else {
                showOptInDialog();
                Analytics.logEvent("Giveaway Registration Confirmation");
            }
        }
    };

    private int getAccentColor() {
        // API 23 and above use the theme-aware overload; older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor(ColorIds.linkColor, activity.getTheme());
        } else {
            return getResources().getColor(ColorIds.linkColor);
        }
    }

    /**
     * Case-insensitive search by option value that returns 0, the placeholder, when nothing
     * matches; id must be non-null. For example, with [placeholder, "Owner", "Tech"] and id "tech"
     * the result is 2.
     */
    private int indexOfOption(List<Object> list, String id) {
        int pos = 0;

        for (int i = 0; i < list.size(); ++i) {
            if (id.equalsIgnoreCase(((ProfileOption) list.get(i)).value)) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * The substring must occur in text, since indexOf returns -1 otherwise and setSpan rejects
     * that range. For example, in "Read the Official Rules" with substring "Official Rules", start
     * is 9 and both spans cover 9 to 23.
     */
    private SpannableStringBuilder makeClickableLink(String text, String substring) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (getActivity() != null)
                    DeepLinkLauncher.handleUrl(getActivity(), AppSettings.dailyGiveawayRulesUrl, DailyGiveawayProfileFragment.class.toString());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the default link underline; the color comes from the separate
                // ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };

        int start = text.indexOf(substring);
        SpannableStringBuilder retVal = new SpannableStringBuilder(text);
        retVal.setSpan(clickableSpan, start, start + substring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retVal.setSpan(new ForegroundColorSpan(getAccentColor()), start, start + substring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return retVal;
    }

    private boolean isOptingOut() {
        // True only when the profile was opted in at view creation and the latest checkbox value
        // is off: optedIn true with the box unchecked counts as an opt-out.
        return optedIn && !profile.isOptedIn();
    }

    /**
     * Checks run in a fixed order: first name, last name, email, zip, job role, then opt-in. Text
     * is trimmed, so whitespace-only input counts as empty.
     */
    private boolean validateForm() {
        if (firstNameInput.editText.getText().toString().trim().isEmpty()) {
            showErrorMessage(StringIds.firstNameRequired);
            return false;
        }

        if (lastNameInput.editText.getText().toString().trim().isEmpty()) {
            showErrorMessage(StringIds.lastNameRequired);
            return false;
        }

        if (emailInput.editText.getText().toString().trim().isEmpty()) {
            showErrorMessage(StringIds.emailRequired);
            return false;
        }

        if (zipInput.editText.getText().toString().trim().isEmpty()) {
            showErrorMessage(StringIds.zipRequired);
            return false;
        }

        if (roleSpinner.getSelectedItemPosition() == 0) {
            showErrorMessage(StringIds.jobRoleRequired);
            return false;
        }

        // Opt-in is required only of users not already opted in; an opted-in user may uncheck the
        // box, which turns the submission into an opt-out.
        if (!optedIn && !optInCheckBox.isChecked()) {
            DialogHelper.showAlert(activity, StringIds.optInRequired, StringIds.errorTitle);
            return false;
        }

        return true;
    }

    private void showOptOutDialog() {
        final DailyGiveawayProfileFragment fragment = this;

        DialogHelper.showConfirmDialog(
                activity,
                StringIds.optedOutMessage,
                android.R.string.ok,
                () -> fragment.onOptOutConfirmed()
        );
    }

    private void showOptInDialog() {
        final DailyGiveawayProfileFragment fragment = this;

        DialogHelper.showConfirmDialog(
                activity,
                StringIds.registrationConfirmedMessage,
                android.R.string.ok,
                () -> fragment.onOptInConfirmed()
        );
    }

    private Unit onOptOutConfirmed() {
        ViewUtils.openHomeScreen(activity);
        return null;
    }

    private Unit onOptInConfirmed() {
        ViewUtils.openHomeScreen(activity);
        return null;
    }

    private void showErrorMessage(@StringRes int messageId) {
        DialogHelper.showError(
                activity,
                messageId,
                StringIds.errorTitle
        );
    }

    // the zip field stays editable only while the profile has no zip
    private void updateFieldsEnabled() {
        // The feature flag does not change the result: with the flag on, the first line decides,
        // with it off, the second, and each tests only whether the zip is empty.
        boolean enabled = featureFlag.value() && profile.getZip().isEmpty();
        enabled = enabled || (!featureFlag.value() && profile.getZip().isEmpty());

        zipInput.editText.setEnabled(enabled);
        // Turning off focus as well keeps the locked field from taking keyboard input.
        zipInput.editText.setFocusable(enabled);
        zipInput.labelView.setEnabled(enabled);
    }

    private void updateOptInState() {
        profile.setOptedIn(optInCheckBox.isChecked());
    }

    private void loadBannerImage(@Nullable String bannerUrl) {
        bannerImage = (AppCompatImageView) rootView.findViewById(ViewIds.bannerImage);
        bannerImage.setOnClickListener(bannerClickListener);

        ImageLoader loader = ServiceLocator.get(ImageLoader.class);
        int screenWidth = Utility.getScreenWidth(activity);
        // A null URL, passed from the banner callback or when the options carry no banner, falls
        // back to the configured default banner.
        String url = bannerUrl == null ? AppSettings.dailyGiveawayBannerImage : bannerUrl;
        loader.loadUrlWithWidth(activity, url, bannerImage, screenWidth);

        Utility.fitViewToScreen(activity, bannerImage, 8, 3);
    }

    private View.OnClickListener bannerClickListener
      = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The landing type travels in a nested Bundle under "bundleKey".
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the page in the task and
                // closes the activities above it.
                Intent rowItemIntent = new Intent(activity, DailyGiveawayPageActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("landingTypeKey", LandingType.DAILY_GIVEAWAY);

                rowItemIntent.putExtra("bundleKey", b);
                rowItemIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(rowItemIntent);
            }
    };

    private void ensureProfileDefaults() {
        // The token is filled in only when it is missing, while appId is also replaced when empty,
        // so values passed in the arguments are kept.
        if (profile.token == null) {
            profile.token = ServiceLocator.get(ContractorAssistController.class).getToken();
        }

        if (profile.appId == null || profile.appId.isEmpty()) {
            profile.appId = settings.getAppId();
        }
    }

    private void populateOptionLists(List<ProfileOption> results) {
        String bannerUrl = null;

        // Options are grouped by their type string and unrecognized types are ignored; with
        // several non-blank Banner entries, the last one wins.
        for (ProfileOption option : results) {
            switch (option.type) {
                case "PurchaseRole":
                    purchaseRoleOptions.add(option);
                    break;
                case "JobRole":
                    jobRoleOptions.add(option);
                    break;
                case "YearsExperience":
                    yearsExperienceOptions.add(option);
                    break;
                case "CompanyTrucks":
                    companyTrucksOptions.add(option);
                    break;
                case "Banner":
                    if (!option.value.trim().isEmpty())
                        bannerUrl = option.value;

                    break;
            }
        }

        // A null bannerUrl here loads the default banner.
        loadBannerImage(bannerUrl);

        ((IconListAdapter)
          ((Spinner) rootView.findViewById(ViewIds.jobRoleSpinner))
               .getAdapter())
                    .notifyDataSetChanged();

        ((Spinner) rootView.findViewById(ViewIds.jobRoleSpinner))
                .setSelection(indexOfOption(jobRoleOptions, profile.jobRole));
    }
}
