/*
 * Shows a form with two identifying fields, a password and a token that must pass an email check.
 * It submits them as a claim request and, on success, stores them, then switches to a read-only
 * saved view whose button clears them. Each input's text stream pushes a validity flag into its
 * own subject, and combineLatest over the four subjects decides whether submit is enabled.
 * setupState runs from onResume and sets guest status, banner, remember switch and stored values,
 * subscribing validation before loading so loaded values count. A guest's banner link opens login,
 * and relay subscriptions wait for the session before setupState runs again.
 */
package com.selveno.presentation.coreFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.repository.RelayState;

import app.contractor.ClaimRepository;
import app.contractor.EntitlementPopUpController;

import app.locator.ServiceLocator;

import request.ClaimCredentials;
import claims.ClaimRequest;

import com.es.CEdev.framework.BaseFragment;

import common.CommonStrings;

import types.AliasKey;
import model.AccountType;

import api.ValidationListener;

import auth.SavedCredentials;

import app.contractor.web.DialogHelper;
import app.contractor.web.NavigationHelper;
import app.contractor.web.FontLoader;
import preferences.AppPreferences;
import app.contractor.web.Utility;

import java.util.ArrayList;
import java.util.List;

import resources.ColorIds;
import resources.IconIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import security.Credential;

import rx.Observable;
import rx.Subscription;

import schedulers.IoScheduler;
import schedulers.MainScheduler;

import subjects.Subject2;

import analytics.Analytics;

import bindings.TextChangeObservable;

import kotlin.Unit;

public class ClaimsSettingFragment extends BaseFragment {
    private Typeface typeface;
    private Activity activity;
    /**
     * Inflated once in onCreateView; every findViewById lookup in the init and load methods goes
     * through it.
     */
    private View rootView;
    private EditText fieldOneInput;
    private EditText fieldTwoInput;
    private EditText passwordInput;
    private EditText tokenInput;
    private SwitchCompat rememberSwitch;
    private Button submitButton;
    private CheckBox showPasswordCheckBox;
    private LinearLayout bannerLayout;
    private TextView bannerText;
    private ImageView bannerIcon;
    private ImageView bannerCloseIcon;
    private ImageButton fieldOneClear;
    private ImageButton fieldTwoClear;
    private ImageButton passwordClear;
    private TextView fieldOneLabel;
    private TextView fieldTwoLabel;
    private TextView passwordLabel;
    private TextView tokenLabel;
    private TextView switchLabel;
    private ClaimRepository claimsApi;
    /**
     * Bound to the host activity in onCreate, so the activity must implement ValidationListener or
     * the cast there throws ClassCastException.
     */
    public ValidationListener screenTracker;
    private EntitlementPopUpController claimsController;
    private ImageButton tokenClear;
    /**
     * Decides what a successful save does: true pops the back stack, false shows a toast and stays
     * here.
     */
    public boolean openedFromBackStack = false;
    /**
     * Non-null while a login started from the guest banner is pending; onResume reads this to
     * choose between running setupState and showing the waiting indicator.
     */
    private Subscription loginStateSubscription;
    private Subscription sessionSubscription;
    /**
     * Computed in setupState; while true every input stays disabled and validation can never
     * enable submit.
     */
    private boolean isGuest;
    private RelayState relayState;
    private Subscription validationSubscription;
    Subscription submitSubscription;
    Subscription submitErrorSubscription;
    /**
     * One validity stream per input, each carrying a boolean. The text listeners push into them,
     * and loadSavedCredentials pushes into them directly when it fills stored values.
     */
    private Subject2<Object> fieldOneValid;
    private Subject2<Object> fieldTwoValid;
    private Subject2<Object> passwordValid;
    private Subject2<Object> tokenValid;

    /**
     * Order here matches the array handed to allTrue, though allTrue only needs all entries to be
     * true.
     */
    List<Observable<?>> validationSources = new ArrayList<>();

    /**
     * Submit handler used while no stored security token exists; the request carries the two
     * fields, the password and the account number, but not the token field.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClaimCredentials credentials = new ClaimCredentials();
            credentials.fieldOne = fieldOneInput.getText().toString();
            credentials.fieldTwo = fieldTwoInput.getText().toString();
            credentials.password = passwordInput.getText().toString();

            ClaimRequest request = new ClaimRequest();
            request.accountNumber = ServiceLocator.get(RelayState.class).getAccountNumber();
            request.credentials = credentials;

            // Result handlers are attached before submitClaim is called, so a result published
            // while the call runs still reaches onSaveSucceeded or onSaveFailed.
            subscribeSave();
            claimsController.showWaiting(getActivity());
            claimsApi.submitClaim(request);
        }
    };
    /**
     * Used in place of saveClickListener once a security token is stored. Reloading afterwards
     * shows whatever remains stored, or the empty form via resetFields when nothing does.
     */
    private View.OnClickListener clearCredentialsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ServiceLocator.get(AppPreferences.class).clearServiceBenchCredentials(getActivity());
            passwordInput.setText("");
            loadSavedCredentials();
        }
    };

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_claims_setting;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        typeface = FontLoader.getRegularFont(activity);
        // Throws ClassCastException if the host activity does not implement ValidationListener.
        screenTracker = (ValidationListener) activity;
        fieldOneValid = Subject2.create();
        fieldTwoValid = Subject2.create();
        passwordValid = Subject2.create();
        tokenValid = Subject2.create();

        // Filled here rather than at subscription time, so each call to subscribeValidation
        // combines the same four subject instances.
        validationSources.add(fieldOneValid);
        validationSources.add(fieldTwoValid);
        validationSources.add(passwordValid);
        validationSources.add(tokenValid);

        claimsApi = ServiceLocator.get(ClaimRepository.class);
        claimsController = ServiceLocator.get(EntitlementPopUpController.class);
        relayState = ServiceLocator.get(RelayState.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(getLayoutId(), container, false);
        // initViews must run before applyTypeface, which dereferences the label and input fields
        // that initViews assigns.
        initViews();
        applyTypeface();
        return rootView;
    }


    /**
     * Guest banner tap: a true from the visible relay later runs onSessionChecked, and the cancel
     * relay leads to the session error dialog. loginStateSubscription stays non-null until that
     * true arrives, so a resume in between only shows waiting.
     */
    private void onBannerTextClick(View view) {
        loginStateSubscription = relayState.getVisibleRelay()
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(isValid -> ClaimsSettingFragment.this.onSessionChecked(isValid));
        sessionSubscription = relayState.getCancelRelay()
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribe(result -> ClaimsSettingFragment.this.onSessionError(result));
        NavigationHelper.openAccountOrPrompt(getActivity());
    }

    private void onBannerDismissClick(View view) {
        bannerLayout.setVisibility(View.GONE);
    }

    private void onShowPasswordChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // setInputType with a password variation also replaces the typeface, so both branches
            // are followed by restoring the cursor and the font.
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        // Keeps the cursor at the end of the text after the input type change.
        passwordInput.setSelection(passwordInput.getText().length());
        passwordInput.setTypeface(typeface);
    }

    /**
     * Fires for every text change. The clear button follows emptiness here regardless of focus,
     * while the focus handler below hides it on blur.
     */
    private void onPasswordTextChanged(CharSequence sequence) {
        updateClearButton(passwordClear, sequence.toString());
        passwordValid.onNext(isValidPassword(sequence.toString()));
    }

    private void onPasswordFocusChange(View view, boolean isFocused) {
        if (isFocused && passwordInput.getText().length() > 0) {
            passwordClear.setVisibility(View.VISIBLE);
        } else {
            passwordClear.setVisibility(View.GONE);
        }
    }

    private void onPasswordClearClick(View view) {
        passwordInput.setText("");
    }

    private void onFieldOneTextChanged(CharSequence sequence) {
        updateClearButton(fieldOneClear, sequence.toString());
        fieldOneValid.onNext(isValidFieldOne(sequence.toString()));
    }

    private void onFieldOneFocusChange(View view, boolean isFocused) {
        // Fields one and two also require isEnabled, so a field locked by guest mode or a stored
        // token never shows its clear button; password and token skip that check.
        if (isFocused && fieldOneInput.getText().length() > 0 && fieldOneInput.isEnabled()) {
            fieldOneClear.setVisibility(View.VISIBLE);
        } else {
            fieldOneClear.setVisibility(View.GONE);
        }
    }

    private void onFieldOneClearClick(View view) {
        fieldOneInput.setText("");
    }

    private void onFieldTwoFocusChange(View view, boolean isFocused) {
        if (isFocused && fieldTwoInput.getText().length() > 0 && fieldTwoInput.isEnabled()) {
            fieldTwoClear.setVisibility(View.VISIBLE);
        } else {
            fieldTwoClear.setVisibility(View.GONE);
        }
    }

    private void onFieldTwoClearClick(View view) {
        fieldTwoInput.setText("");
    }

    private void onFieldTwoTextChanged(CharSequence sequence) {
        updateClearButton(fieldTwoClear, sequence.toString());
        fieldTwoValid.onNext(isValidFieldTwo(sequence.toString()));
    }

    private void onAlertDismissClick(View view) {
        bannerLayout.setVisibility(View.GONE);
    }


    private void onTokenTextChanged(CharSequence sequence) {
        updateClearButton(tokenClear, sequence.toString());
        tokenValid.onNext(isValidToken(sequence.toString()));
    }

    private void onTokenFocusChange(View view, boolean isFocused) {
        if (isFocused && tokenInput.getText().length() > 0) {
            tokenClear.setVisibility(View.VISIBLE);
        } else {
            tokenClear.setVisibility(View.GONE);
        }
    }

    private void onTokenClearClick(View view) {
        tokenInput.setText("");
    }

    /**
     * Persists the switch state immediately on each toggle, independent of the submit flow.
     */
    private void onRememberChanged(CompoundButton button, boolean isChecked) {
        ServiceLocator.get(AppPreferences.class).setCeDistributor(getActivity(), isChecked);
    }


    private void applyTypeface() {
        fieldOneLabel.setTypeface(typeface);
        fieldOneInput.setTypeface(typeface);
        fieldTwoLabel.setTypeface(typeface);
        fieldTwoInput.setTypeface(typeface);
        passwordLabel.setTypeface(typeface);
        passwordInput.setTypeface(typeface);
        tokenLabel.setTypeface(typeface);
        tokenInput.setTypeface(typeface);
        switchLabel.setTypeface(typeface);
        rememberSwitch.setTypeface(typeface);
    }


    @SuppressLint("NewApi")
    private void initViews() {
        initFieldOneViews();
        initFieldTwoViews();
        initPasswordViews();
        initTokenViews();

        // Showing the password toggles the input type through onShowPasswordChanged.
        showPasswordCheckBox = (CheckBox) rootView.findViewById(ViewIds.show_password_checkbox);
        showPasswordCheckBox.setOnCheckedChangeListener((button, isChecked) -> {
            onShowPasswordChanged(button, isChecked);
        });

        View view = rootView.findViewById(ViewIds.remember_switch_layout);
        rememberSwitch = (SwitchCompat) view.findViewById(ViewIds.remember_switch);

        // Forced off before any listener is attached, so this initial state writes nothing to
        // preferences.
        rememberSwitch.setChecked(false);
        String switchVoice = activity.getString(StringIds.remember_switch_description) ;
        rememberSwitch.setContentDescription(switchVoice);

        switchLabel = (TextView) rootView.findViewById(ViewIds.switch_label);
        submitButton = (Button) rootView.findViewById(ViewIds.submit_button);
        // Disabled until the combined validity stream reports all inputs valid for a non-guest.
        submitButton.setEnabled(false);

        bannerLayout = (LinearLayout) rootView.findViewById(ViewIds.banner_layout);
        bannerText = (TextView) rootView.findViewById(ViewIds.banner_text);
        bannerIcon = (ImageView) bannerLayout.findViewById(ViewIds.banner_icon);
        bannerCloseIcon = (ImageView) bannerLayout.findViewById(ViewIds.banner_close_icon);
    }

    private void initFieldOneViews() {
        fieldOneClear = (ImageButton) rootView.findViewById(ViewIds.field_one_clear);
        fieldOneClear.setVisibility(View.GONE);
        fieldOneLabel = (TextView) rootView.findViewById(ViewIds.field_one_label);
        fieldOneInput = (EditText) rootView.findViewById(ViewIds.field_one_input);

        TextChangeObservable.observe(fieldOneInput)
                .subscribe(sequence -> onFieldOneTextChanged(sequence));
        fieldOneInput.setOnFocusChangeListener((view, hasFocus) -> onFieldOneFocusChange(view, hasFocus));
        fieldOneClear.setOnClickListener(view -> onFieldOneClearClick(view));
    }

    private void initFieldTwoViews() {
        fieldTwoClear = (ImageButton) rootView.findViewById(ViewIds.field_two_clear);
        fieldTwoClear.setVisibility(View.GONE);
        fieldTwoLabel = (TextView) rootView.findViewById(ViewIds.field_two_label);
        fieldTwoInput = (EditText) rootView.findViewById(ViewIds.field_two_input);

        TextChangeObservable.observe(fieldTwoInput)
                .subscribe(sequence -> onFieldTwoTextChanged(sequence));
        fieldTwoInput.setOnFocusChangeListener((view, hasFocus) -> onFieldTwoFocusChange(view, hasFocus));
        fieldTwoClear.setOnClickListener(view -> onFieldTwoClearClick(view));
    }

    private void initPasswordViews() {
        passwordLabel = (TextView) rootView.findViewById(ViewIds.password_label);
        passwordInput = (EditText) rootView.findViewById(ViewIds.password_input);

        passwordClear = (ImageButton) rootView.findViewById(ViewIds.password_clear);
        passwordClear.setVisibility(View.GONE);

        TextChangeObservable.observe(passwordInput)
                .subscribe(sequence -> onPasswordTextChanged(sequence));
        passwordInput.setOnFocusChangeListener((view, hasFocus) -> onPasswordFocusChange(view, hasFocus));
        passwordClear.setOnClickListener(view -> onPasswordClearClick(view));
    }

    private void initTokenViews() {
        tokenLabel = (TextView) rootView.findViewById(ViewIds.token_label);
        tokenInput = (EditText) rootView.findViewById(ViewIds.token_input);
        tokenClear = (ImageButton) rootView.findViewById(ViewIds.token_clear);

        TextChangeObservable.observe(tokenInput)
                .subscribe(sequence -> onTokenTextChanged(sequence));
        tokenInput.setOnFocusChangeListener((view, hasFocus) -> onTokenFocusChange(view, hasFocus));

        tokenClear.setVisibility(View.GONE);
        tokenClear.setOnClickListener(view -> onTokenClearClick(view));
    }

    private void updateClearButton(ImageView clearButton, String text) {
        // Example: text "" gives GONE, text "a" gives VISIBLE.
        clearButton.setVisibility((text.length() == 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * isError selects the error background, foreground and icon; otherwise the message colours and
     * info icon are used. The close icon hides the banner again.
     */
    private void showAlert(String message, boolean isError) {
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.setBackgroundColor(Utility.getColorCompat(getActivity(),
                (isError ? ColorIds.error_background : ColorIds.message_background)));

        bannerText.setText(message);
        bannerText.setTypeface(typeface);
        bannerText.setTextColor(
                Utility.getColorCompat(getActivity(), (isError ? ColorIds.error_foreground : ColorIds.message_foreground)));
        bannerIcon.setVisibility(View.VISIBLE);
        bannerIcon.setImageResource((isError ? IconIds.error_icon : IconIds.info_icon));
        bannerIcon.setColorFilter(Utility.getColorCompat(getActivity(),
                (isError ? ColorIds.error_foreground : ColorIds.message_foreground)));

        bannerCloseIcon.setVisibility(View.VISIBLE);
        bannerCloseIcon.setImageResource(IconIds.close_icon);
        bannerCloseIcon.setColorFilter(
                Utility.getColorCompat(getActivity(), (isError ? ColorIds.error_foreground : ColorIds.message_foreground)));
        bannerCloseIcon.setOnClickListener(view -> onAlertDismissClick(view));
    }

    private void showGuestBanner() {
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.setBackgroundColor(Utility.getColorCompat(getActivity(), ColorIds.guest_background));

        // The link segment is wrapped in a font tag with the link colour resource, and setHtmlText
        // then renders that markup.
        String content = getResources().getString(StringIds.guest_banner_start) +
                " <font color=" + getResources().getString(StringIds.guest_banner_link_color) + ">" + getResources().getString(StringIds.guest_banner_link) + "</font> " +
                getResources().getString(StringIds.guest_banner_end);
        Utility.setHtmlText(bannerText, content);

        bannerText.setTypeface(typeface);
        bannerText.setTextColor(Utility.getColorCompat(getActivity(), ColorIds.message_foreground));
        // Tapping anywhere on the banner text starts the login flow in onBannerTextClick.
        bannerText.setOnClickListener(view -> onBannerTextClick(view));

        bannerIcon.setVisibility(View.VISIBLE);
        bannerIcon.setImageResource(IconIds.info_icon);
        bannerIcon.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.message_foreground));

        bannerCloseIcon.setVisibility(View.VISIBLE);
        bannerCloseIcon.setImageResource(IconIds.close_icon);
        bannerCloseIcon.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.message_foreground));
        bannerCloseIcon.setOnClickListener(view -> onBannerDismissClick(view));
    }

    /**
     * Drops any earlier pair of handlers first, so repeated taps on submit leave exactly one
     * handler per stream and each result is handled once.
     */
    private void subscribeSave() {
        if (submitSubscription != null)
            submitSubscription.unsubscribe();
        if (submitErrorSubscription != null)
            submitErrorSubscription.unsubscribe();
        submitSubscription = claimsApi.submitResults
                .subscribe(result -> ClaimsSettingFragment.this.onSaveSucceeded(result));
        submitErrorSubscription = claimsApi.submitErrors
                .subscribe(result -> ClaimsSettingFragment.this.onSaveFailed(result));
    }

    private void subscribeValidation() {
        // combineLatest emits only after every source has emitted at least once, and then again on
        // every later emission, each time reducing the latest four values with allTrue.
        validationSubscription = Observable.combineLatest(validationSources, values -> allTrue(values))
                .subscribe(result -> ClaimsSettingFragment.this.onValidationChanged(result));
    }

    private void unsubscribeValidation() {
        validationSubscription.unsubscribe();
    }

    private void updateBannerForGuest() {
        if (isGuest) {
            showGuestBanner();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private void initRememberSwitch() {
        // The prompt appears only when the relay is loaded, has customer info, and that info asks
        // for it; otherwise the switch container keeps its layout visibility.
        if (relayState.isLoaded() && relayState.getCustomerInfo() != null &&
                relayState.getCustomerInfo().showRememberPrompt) {
            rootView.findViewById(ViewIds.remember_switch_container).setVisibility(View.VISIBLE);
            rememberSwitch.setText(getActivity().getResources().getString(StringIds.remember_switch_text));
            // Resets both the switch and the stored rememberMe flag to false, then writes the
            // customer info back. On the first call no checked listener is attached yet, so this
            // reset does not reach onRememberChanged.
            rememberSwitch.setChecked(false);
            relayState.getCustomerInfo().rememberMe = false;
            relayState.setCustomerInfo(relayState.getCustomerInfo());
            rememberSwitch.setOnCheckedChangeListener((button, isChecked) -> onRememberChanged(button, isChecked));
        }
    }

    private void setupState() {
        // Must be set first: the banner choice, onValidationChanged and loadSavedCredentials all
        // read isGuest.
        isGuest = ServiceLocator.get(RelayState.class).getCartSession() == AccountType.GUEST;
        updateBannerForGuest();
        initRememberSwitch();
        // Subscribed before loadSavedCredentials so the validity values it pushes for stored
        // fields reach the combined stream.
        subscribeValidation();
        loadSavedCredentials();
    }

    // The submit button is only enabled while every input is valid.
    private static Object allTrue(Object[] values) {
        // Example: values true, true, false, true returns false at the third entry; returns true
        // only when none is false. Each value must be a Boolean, or the cast throws.
        for (Object value : values) {
            boolean valid = (boolean) value;
            if (!valid) {
                return false;
            }
        }
        return true;
    }

    private void onValidationChanged(Object isValid) {
        boolean valid = (boolean) isValid;
        // Guests never get an enabled submit button, even with all four inputs valid.
        submitButton.setEnabled(!isGuest && valid);
    }

    private void onSaveSucceeded(Object result) {
        // The result is cast to String and stored as the encrypted token, and the reload then
        // finds that token and switches to the saved view.
        submitSubscription.unsubscribe();
        saveCredentials((String) result);
        loadSavedCredentials();
        claimsController.dismissCurrentWaiting();
        bannerLayout.setVisibility(View.GONE);
        if (openedFromBackStack)
            getActivity().getSupportFragmentManager().popBackStack();
        else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(StringIds.credentials_saved),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void onSaveFailed(Object result) {
        // Shows a red error banner and removes the waiting indicator; the form stays editable for
        // another attempt.
        submitErrorSubscription.unsubscribe();
        showAlert(getActivity().getResources().getString(StringIds.credentials_save_failed), true);
        claimsController.dismissCurrentWaiting();
    }

    /**
     * Reads the inputs as they are at success time, not as they were when submit was tapped. The
     * token field text is stored as uuid alongside the switch state.
     */
    private void saveCredentials(String token) {
        String fieldOne = fieldOneInput.getText().toString();
        String fieldTwo = fieldTwoInput.getText().toString();
        Credential passwordCredential = Utility.decryptString(
                passwordInput.getText().toString(), AliasKey.ALIAS_SERVICE_BENCH_PASSWORD
        );
        Credential tokenCredential = Utility.decryptString(token, AliasKey.ALIAS_SERVICE_BENCH_TOKEN);

        String uuid = tokenInput.getText().toString();
        boolean isChecked = rememberSwitch.isChecked();

        ServiceLocator.get(AppPreferences.class).
                saveServiceBenchCredentials(
                        getActivity(), fieldOne, fieldTwo, passwordCredential, uuid, isChecked, tokenCredential
                );
    }

    /**
     * Shown when nothing is stored: blanks all inputs, locks them for guests, and disables submit
     * until the validity stream enables it.
     */
    private void resetFields() {
        fieldOneInput.setText("");
        fieldOneInput.setEnabled(!isGuest);
        fieldTwoInput.setText("");
        fieldTwoInput.setEnabled(!isGuest);
        passwordInput.setText("");
        passwordInput.setEnabled(!isGuest);
        tokenInput.setText("");
        tokenInput.setEnabled(!isGuest);
        submitButton.setText(getActivity().getResources().getString(StringIds.save_credentials));
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(saveClickListener);
        rootView.findViewById(ViewIds.saved_credentials_view).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.credentials_form).setVisibility(View.VISIBLE);
    }

    private void loadSavedCredentials() {
        SavedCredentials savedCredentials = ServiceLocator.get(
                AppPreferences.class).getServiceBenchCredentials(getActivity());

        if (savedCredentials != null) {
            if (savedCredentials.fieldOne != null) {
                fieldOneInput.setText(savedCredentials.fieldOne);
                fieldOneClear.setVisibility(View.GONE);
                fieldOneInput.setSelection(fieldOneInput.getText().length());
                // Each stored value is pushed into its validity subject directly, with its clear
                // button hidden and the cursor moved to the end.
                fieldOneValid.onNext(isValidFieldOne(savedCredentials.fieldOne));
            }

            if (savedCredentials.fieldTwo != null) {
                fieldTwoInput.setText(savedCredentials.fieldTwo);
                fieldTwoInput.setSelection(fieldTwoInput.getText().length());
                fieldTwoClear.setVisibility(View.GONE);
                fieldTwoValid.onNext(isValidFieldTwo(savedCredentials.fieldTwo));
            }

            if (savedCredentials.password != null) {
                String decryptPassword = Utility.decryptEntry(savedCredentials.password, AliasKey.ALIAS_SERVICE_BENCH_PASSWORD);
                passwordInput.setText(decryptPassword);
                passwordInput.setSelection(passwordInput.getText().length());
                passwordClear.setVisibility(View.GONE);
                passwordValid.onNext(isValidPassword(decryptPassword));
            }

            if (savedCredentials.token != null) {
                tokenInput.setText(savedCredentials.token);
                tokenInput.setSelection(tokenInput.getText().length());
                tokenClear.setVisibility(View.GONE);
                tokenValid.onNext(isValidToken(savedCredentials.token));
            }

            // Only turns the switch on; a stored false leaves the switch as it already is.
            if (savedCredentials.remember) {
                rememberSwitch.setChecked(true);
            }

            String securityToken = null;
            if (savedCredentials.securityToken != null) {
                securityToken = Utility.decryptEntry(savedCredentials.securityToken, AliasKey.ALIAS_SERVICE_BENCH_TOKEN);
            }

            // Inputs are editable only for a non-guest with no stored token. Example: a non-guest
            // with a stored token gets all four disabled and the clear-credentials button.
            fieldOneInput.setEnabled(!isGuest && securityToken == null);
            fieldTwoInput.setEnabled(!isGuest && securityToken == null);
            passwordInput.setEnabled(!isGuest && securityToken == null);
            tokenInput.setEnabled(!isGuest && securityToken == null);

            if (securityToken != null) {
                submitButton.setText(getActivity().getResources().getString(StringIds.clear_credentials));
                submitButton.setOnClickListener(clearCredentialsClickListener);
                // Enabled unconditionally here, since clearing needs no valid input.
                submitButton.setEnabled(true);
                rootView.findViewById(ViewIds.saved_credentials_view).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.show_password_checkbox).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.credentials_form).setVisibility(View.GONE);
            } else {
                submitButton.setText(getActivity().getResources().getString(StringIds.save_credentials));
                submitButton.setOnClickListener(saveClickListener);
                rootView.findViewById(ViewIds.saved_credentials_view).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.show_password_checkbox).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.credentials_form).setVisibility(View.VISIBLE);
            }
        } else {
            resetFields();
        }
    }


    /**
     * Returns null to satisfy the Unit return type of the dialog callback.
     */
    private Unit onBackPressedRequested() {
        activity.onBackPressed();
        return null;
    }

    /**
     * Clears the waiting indicator and offers a dialog whose action sends the user back via the
     * activity.
     */
    private void onSessionError(Object sessionError) {
        claimsController.dismissCurrentWaiting();
        DialogHelper.showConfirmation(activity, CommonStrings.session_error_message, CommonStrings.session_error_action,
                () -> ClaimsSettingFragment.this.onBackPressedRequested());
    }

    /**
     * A false value is ignored and the subscription stays open, so the screen keeps waiting for a
     * later true.
     */
    private void onSessionChecked(Boolean isVisible) {
        if (isVisible) {
            setupState();
            claimsController.dismissCurrentWaiting();
            if (loginStateSubscription != null) {
                loginStateSubscription.unsubscribe();
                loginStateSubscription = null;
            }
        }
    }

    /**
     * The token field must pass Utility.isValidEmail; the other three inputs only need to be
     * non-empty.
     */
    private boolean isValidToken(String s) {
        return Utility.isValidEmail(s);
    }

    private boolean isValidPassword(String s) {
        return s.length() > 0;
    }

    private boolean isValidFieldOne(String s) {
        return s.length() > 0;
    }

    private boolean isValidFieldTwo(String s) { return s.length() > 0; }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the subscription made in setupState on resume; text listeners keep pushing
        // into the subjects while paused.
        unsubscribeValidation();
    }

    @Override
    public void onResume() {
        super.onResume();
        screenTracker.onFailure("ClaimsSettingFragment");

        // With no pending login the state is rebuilt on every resume; otherwise the banner is
        // hidden and waiting shows until onSessionChecked runs setupState.
        if (loginStateSubscription == null) {
            setupState();
        } else {
            bannerLayout.setVisibility(View.GONE);
            claimsController.showWaiting(activity);
        }
        Analytics.track("Warranty Claim Credentials");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each subscription is released only if it was ever created; the validation subscription
        // is already released in onPause.
        if (loginStateSubscription != null)
            loginStateSubscription.unsubscribe();
        if (sessionSubscription != null)
            sessionSubscription.unsubscribe();
        if (submitSubscription != null)
            submitSubscription.unsubscribe();
        if (submitErrorSubscription != null)
            submitErrorSubscription.unsubscribe();
    }

}
