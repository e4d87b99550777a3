/*
 * Binds one notification row (SMS, email or push) to a NotificationType model, and the holder
 * writes the user's edits straight into that model. bind sets the switch, lets bindType configure
 * labels, input type and filters for the row's kind, then subscribes to switch, text and focus
 * events whose handlers update the type's enabled, value and valid fields. Each subscription goes
 * into the public disposables bag, and disposing that bag is how the owner ends them. Toggling the
 * switch runs refreshViews, which shows or hides the input and fills default values. The optional
 * subjects link rows: a valid number committed on focus loss is published to textSubject, and
 * ten-digit values arriving on selectionSubject are written into an enabled SMS row.
 */
package com.es.CEdev.adapters.cards;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.repository.SessionPreferences;

import com.es.CEdev.customViews.InputText;
import com.selveno.domain.models.notification.NotificationType;

import app.deeplink.BrandCode;

import viewbindings.FocusChangeEvents;

import widgetbindings.CheckedChangeEvents;
import widgetbindings.TextChangeEvents;

import app.usecase.CachedRegionSource;
import app.usecase.UserAuthenticatedUseCase;

import analytics.Analytics;
import app.contractor.web.DialogHelper;
import app.contractor.web.FormFieldHelper;
import app.contractor.web.HtmlTextUtils;
import app.contractor.web.PhoneNumberLengthFilter;
import app.contractor.web.Utility;

import res.DrawableIds;
import res.StringIds;
import res.ViewIds;

import app.contractor.AirshipController;

import io.reactivex.rxjava3.subjects.Subject;

import disposables.DisposableBag;

import functions.Consumer;

import kotlin.Unit;

import app.locator.ServiceLocator;
import app.settings.AppSettings;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    /**
     * Public so the owner can dispose it; bind adds to it on every call and never clears it.
     */
    public DisposableBag disposables = new DisposableBag();
    private TextView infoView;
    private TextView optInLink;
    private TextView optOutLink;
    private Activity activity;
    private InputText inputField;
    private SwitchCompat notificationSwitch;
    private FormFieldHelper formatter;
    /**
     * Styled label for SMS rows, built once in the constructor and reused as the SMS hint in
     * refreshViews.
     */
    private SpannableStringBuilder hintText;
    /**
     * Styled label for email rows; bindType also uses its plain toString text for signed-out
     * users.
     */
    private SpannableStringBuilder defaultText;
    /**
     * Gates only infoView; the opt-in and opt-out links follow the requested visibility
     * regardless.
     */
    private boolean showDetails;
    /**
     * Null when the four-argument constructor is used; each use checks for null first.
     */
    private Subject<String> textSubject;
    private Subject<String> selectionSubject;

    /**
     * Same setup as the four-argument constructor, plus the two subjects that let this row
     * exchange phone numbers with others.
     */
    public NotificationViewHolder(final Activity activity, @NonNull View itemView, Typeface typeface, boolean showDetails, Subject<String> selectionSubject, Subject<String> textSubject) {
        super(itemView);

        this.activity = activity;
        this.showDetails = showDetails;
        notificationSwitch = (SwitchCompat) itemView.findViewById(ViewIds.switchId);
        notificationSwitch.setTypeface(typeface);

        infoView = (TextView) itemView.findViewById(ViewIds.infoViewId);
        optInLink = (TextView) itemView.findViewById(ViewIds.optInId);
        optOutLink = (TextView) itemView.findViewById(ViewIds.optOutId);

        inputField = (InputText) itemView.findViewById(ViewIds.inputId);
        inputField.editText.setTypeface(typeface);

        // Shows a Done action on the keyboard.
        inputField.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        formatter = new FormFieldHelper(activity);
        hintText = formatter.buildStyledLabel(activity.getString(StringIds.hintRes));
        defaultText = formatter.buildStyledLabel(activity.getString(StringIds.defaultRes));

        this.selectionSubject = selectionSubject;
        this.textSubject = textSubject;
    }

    /**
     * Leaves both subjects null, so this row neither publishes committed numbers nor receives
     * selected ones.
     */
    public NotificationViewHolder(final Activity activity, @NonNull View itemView, Typeface typeface, boolean showDetails) {
        super(itemView);

        this.activity = activity;
        this.showDetails = showDetails;
        notificationSwitch = (SwitchCompat) itemView.findViewById(ViewIds.switchId);
        notificationSwitch.setTypeface(typeface);

        infoView = (TextView) itemView.findViewById(ViewIds.infoViewId);
        optInLink = (TextView) itemView.findViewById(ViewIds.optInId);
        optOutLink = (TextView) itemView.findViewById(ViewIds.optOutId);

        inputField = (InputText) itemView.findViewById(ViewIds.inputId);
        inputField.editText.setTypeface(typeface);

        inputField.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        formatter = new FormFieldHelper(activity);
        hintText = formatter.buildStyledLabel(activity.getString(StringIds.hintRes));
        defaultText = formatter.buildStyledLabel(activity.getString(StringIds.defaultRes));
    }

    public void bind(final NotificationType type) {

        notificationSwitch.setText(type.title);
        notificationSwitch.setChecked(type.enabled);

        bindType(type);

        disposables.add(CheckedChangeEvents.observe(notificationSwitch)
                .subscribe(createCheckedConsumer(type))
        );

        disposables.add(TextChangeEvents.observe(inputField.editText)
                .map(CharSequence::toString)
                .subscribe(createTextConsumer(type))
        );

        disposables.add(FocusChangeEvents.observe(inputField.editText)
                .subscribe(createFocusConsumer(type))
        );

        // Only SMS rows with a selection source listen, and the filter drops any value that is not
        // a ten-digit number before it reaches applyTextFromSource.
        if (type.isSms() && selectionSubject != null) {
            disposables.add(selectionSubject.filter(Utility::isTenDigitNumber)
                    .subscribe(value -> applyTextFromSource(type, value))
            );
        }
    }

    private Consumer<Boolean> createCheckedConsumer(final NotificationType type) {
        return value -> handleCheckedChanged(type, value);
    }

    private Consumer<String> createTextConsumer(final NotificationType type) {
        return text -> handleTextChanged(type, text);
    }

    private Consumer<Boolean> createFocusConsumer(final NotificationType type) {
        return value -> handleFocusChanged(type, value);
    }

    private void applyTextFromSource(final NotificationType type, final String value) throws Throwable {
        // Ignored unless the row is switched on and already holds a value.
        if (type.enabled && type.hasValue()) {
            inputField.editText.setText(HtmlTextUtils.format(value));
        }
    }

    /**
     * For SMS the stored value is the stripped number while the field shows formatted text, and
     * validity means exactly ten digits, which also switches the container background. Email
     * checks validity only and leaves the background alone; push rows are ignored.
     */
    private void handleTextChanged(final NotificationType type, final CharSequence text) throws Throwable {
        if (type.isSms()) {
            String number = HtmlTextUtils.strip(text.toString());
            type.valid = Utility.isTenDigitNumber(number);
            type.value = number;
            setInputBackground(type.valid);
        } else if (type.isEmail()) {
            type.valid = Utility.isValidEmail(text.toString());
            type.value = text.toString();
        }
    }

    private void handleFocusChanged(final NotificationType type, final Boolean value) throws Throwable {
        // Acts only when an SMS field loses focus: it reformats the field from the stored value
        // and publishes the number only if it is valid.
        if (type.isSms() && !value) {
            inputField.editText.setText(HtmlTextUtils.format(type.getValue()));

            if (type.valid) {
                if (textSubject != null) {
                    textSubject.onNext(type.getValue());
                }
            }
        }
    }

    /**
     * Only push rows can be blocked; true when notifications for the app are turned off in system
     * settings.
     */
    private boolean isNotificationDisabled(final NotificationType type) {
        return type.isPush() && !NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    /**
     * The model and views are updated first. If the user switched on push while system
     * notifications are off, the switch and model are set back to false and the permission dialog
     * is shown.
     */
    private void handleCheckedChanged(final NotificationType type, final Boolean value) throws Throwable {
        type.enabled = value;
        refreshViews(type);

        if (value && isNotificationDisabled(type)) {
            uncheckSwitch(type);
            showPermissionRequest();
        }
    }

    private void logAction(final String tag) {
        // For example, a tag "x" is logged as event "xCE".
        String fullTag = tag + "CE";
        Analytics.logEvent(activity, fullTag, "", "order status notification");
    }

    /**
     * The Unit return type lets this be passed as the dialog callback in showPermissionRequest; it
     * returns null after tracking the screen.
     */
    private Unit clearSession() {
        Analytics.trackScreen(activity);

        return null;
    }

    /**
     * Resets the view and the model together so that they stay in step.
     */
    private void uncheckSwitch(final NotificationType type) {
        notificationSwitch.setChecked(false);
        type.enabled = false;
    }

    /**
     * The opt-in link only logs an analytics event tagged with the SMS terms URL.
     */
    private View.OnClickListener subjectTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logAction(AppSettings.smsTermsUrl);
        }
    };

    private View.OnClickListener optOutTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logAction(AppSettings.privacyPolicyUrl);
        }
    };

    private void setDetailsVisibility(final int visibility) {
        // For example, with showDetails false and VISIBLE requested, the info text is GONE while
        // both links are VISIBLE.
        int detailViewVisibility = showDetails ? visibility : View.GONE;

        infoView.setVisibility(detailViewVisibility);
        optInLink.setVisibility(visibility);
        optOutLink.setVisibility(visibility);
    }

    private void setInputBackground(boolean isValid) {
        if (!isValid) {
            inputField.container.setBackgroundResource(DrawableIds.invalidBackground);
        } else {
            inputField.container.setBackgroundResource(DrawableIds.validBackground);
        }
    }

    /**
     * Configures the row once per bind; the SDK check picks the flagged Html.fromHtml on N and
     * later, and the older overload otherwise, which is why deprecation warnings are suppressed.
     */
    @SuppressWarnings("deprecation")
    private void bindType(final NotificationType type) {
        if (type.isSms()) {
            notificationSwitch.setContentDescription(activity.getString(StringIds.permissionRes));

            String text = activity
                    .getResources()
                    .getString(StringIds.detailsRes, BrandCode.lookup("CE"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Spanned htmlText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
                infoView.setText(htmlText);
            } else {
                Spanned htmlText = Html.fromHtml(text);
                infoView.setText(htmlText);
            }

            optInLink.setOnClickListener(subjectTapListener);
            optOutLink.setOnClickListener(optOutTapListener);

            inputField.labelView.setText(hintText);
            setDetailsVisibility(View.VISIBLE);

            // The saved number is pre-filled only when the row is already switched on.
            if (type.enabled) {
                String text2 = type.getValue();
                inputField.editText.setText(HtmlTextUtils.format(text2));
            }

            inputField.editText.setInputType(InputType.TYPE_CLASS_PHONE);
            inputField.setContentDescription(activity.getString(StringIds.inputDescRes));

            // Replaces any existing filters with the phone-length filter alone.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new PhoneNumberLengthFilter();
            inputField.editText.setFilters(filterArray);

        } else if (type.isEmail()) {
            notificationSwitch.setContentDescription(activity.getString(StringIds.defaultDescRes));

            String defaultEmail;
            // Signed-in users get the raw default string as the label. Others get the styled
            // label's plain text, without its spans.
            defaultEmail = ServiceLocator.get(UserAuthenticatedUseCase.class).value()
                    ? activity.getString(StringIds.defaultRes) : defaultText.toString();

            inputField.labelView.setText(defaultEmail);

            inputField.setContentDescription(activity.getString(StringIds.defaultDescRes));
            inputField.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    private void showPermissionRequest() {
        DialogHelper.showDialog(activity, NotificationViewHolder.this::clearSession);
    }

    /**
     * Runs on every switch change. The fallback is the cached region when it is not blank,
     * otherwise the session country; email rows store it as their value and push rows use it when
     * no channel id exists.
     */
    private void refreshViews(final NotificationType type) {

        String defaultEmail = !ServiceLocator.get(CachedRegionSource.class).value().trim().isEmpty()
                ? ServiceLocator.get(CachedRegionSource.class).value() :
                ServiceLocator.get(SessionPreferences.class).getCountry();

        // Enabled SMS returns early so the container stays visible and is not hidden at the end.
        if (type.isSms() && type.enabled) {
            inputField.container.setVisibility(View.VISIBLE);
            inputField.editText.setHint(hintText);
            String text = type.getValue();
            inputField.editText.setText(HtmlTextUtils.format(text));
            inputField.setEnabled(true);
            inputField.infoIcon.setVisibility(View.VISIBLE);
            setDetailsVisibility(View.VISIBLE);
            return;

        } else if (type.isSms() && !type.enabled) {
            setDetailsVisibility(View.GONE);
            type.value = "";
            inputField.editText.setText("");
        } else if (type.isEmail() && type.enabled) {
            if (type.hasValue() && type.getValue().equals(defaultEmail)) {
                defaultEmail = type.getValue();
            }

            type.value = defaultEmail;
            inputField.container.setVisibility(View.VISIBLE);
            inputField.editText.setText(defaultEmail);

            // Signed-in users see a locked field with no hint and a hidden info icon; others see
            // the styled default hint and can edit.
            if (ServiceLocator.get(UserAuthenticatedUseCase.class).value()) {
                inputField.editText.setHint("");
                inputField.editText.setEnabled(false);
                inputField.infoIcon.setVisibility(View.INVISIBLE);
            } else {
                inputField.editText.setHint(defaultText);
            }

            return;
        } else if (type.isPush() && type.enabled) {

            // Uses the controller's channel id when it is non-null and non-empty, otherwise the
            // fallback; push has no input, so control falls through to the hide below.
            String defaultToken = ServiceLocator.get(AirshipController.class).getChannelId() != null
                    && !ServiceLocator.get(AirshipController.class).getChannelId().isEmpty()
                    ? ServiceLocator.get(AirshipController.class).getChannelId() : defaultEmail;

            type.value = defaultToken;
        }

        // Reached by disabled SMS rows, disabled email rows and push rows, whether enabled or not.
        inputField.container.setVisibility(View.GONE);
    }
}
