/*
 * Shows one express order's number, date and status and collects a feedback review for it, then
 * submits that review. onCreate reads the order from the fragment arguments and builds the review
 * model. That model is prefilled with order fields, with account identifiers when the user is
 * authenticated, and with the session email and app version. onCreateView looks up the views,
 * binds the text fields and listeners, then fills the order header. Every input listener writes
 * into the one shared review object, and the submit button validates it and sends it off the main
 * thread.
 */
package com.selveno.presentation.coreFragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;

import app.api.models.FeedbackResponse;
import app.contractor.EntitlementPopUpController;
import app.contractor.OrdersController;
import app.contractor.web.DialogHelper;
import app.contractor.web.DisposableUtils;
import app.contractor.web.FontLoader;
import app.contractor.web.FormFieldHelper;
import app.contractor.web.Utility;
import app.repository.SessionPreferences;
import app.usecase.AssistIdentifiers;
import app.usecase.AccountNumberProvider;
import app.usecase.UserAuthenticatedUseCase;

import app.locator.ServiceLocator;

import com.es.CEdev.customViews.InputText;
import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.models.orders.ExpressOrderReview;
import com.selveno.domain.models.orders.ExpressOrder;

import analytics.Analytics;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import callbacks.ActionCallback;

import schedulers.IoSchedulers;

import mainthread.MainSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import functions.Consumer;

public class ExpressOrderDetailsReviewFragment extends BaseFragment {
    public static final String TAG = ExpressOrderDetailsReviewFragment.class.getSimpleName();
    /**
     * Read from the arguments in onCreate; initReview and bindOrderDetails dereference it, so both
     * depend on the "expressOrderDetailsItem" argument that newInstance puts there.
     */
    private ExpressOrder order;
    private Typeface typeface;
    private FormFieldHelper formHelper;
    /**
     * Created in onCreate and mutated by every watcher and listener below; the submit click sends
     * this same instance.
     */
    private ExpressOrderReview review;

    // UI refs
    private AppCompatTextView orderNumberView;
    private AppCompatTextView orderDateView;
    private AppCompatTextView orderStatusView;
    private AppCompatRatingBar ratingBar;
    private AppCompatTextView ratingLabel;
    private AppCompatTextView commentLabel;
    private AppCompatTextView phoneLabel;
    private InputText noteInput;
    private InputText phoneInput;
    private InputText commentInput;
    private CheckBox recommendCheckBox;
    private InputText extraInput;
    private AppCompatButton submitButton;

    private SessionPreferences userSession;

    /**
     * Turns a null customer email into an empty string, so onCreate never copies null into the
     * review. userSession must already be assigned, which onCreate does just before calling this.
     */
    private String getUserEmail() {
        return userSession.getCustomerInfo().email != null
                ? userSession.getCustomerInfo().email
                : "";
    }

    /**
     * Same null-to-empty rule as getUserEmail, applied to the app version stored in the session.
     */
    private String getAppVersion() {
        return userSession.getAppVersion() != null
                ? userSession.getAppVersion()
                : "";
    }

    /* Creates the fragment for the given order */
    public static ExpressOrderDetailsReviewFragment newInstance(ExpressOrder item) {
        // The parcel key used here must match the one onCreate reads, or the fragment starts
        // without an order.
        ExpressOrderDetailsReviewFragment fragment = new ExpressOrderDetailsReviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("expressOrderDetailsItem", item);
        fragment.setArguments(args);
        return fragment;
    }

    // -------------------------------- Internal methods ----------------------------------------

    private void bindOrderDetails() {
        // Each nullable order field becomes an empty string for display; the date is only
        // formatted by Utility.formatApiDate when it is present.
        String number = order.orderNumber == null ? "" : order.orderNumber;
        String formattedDate = order.orderDate != null
                ? Utility.formatApiDate(getActivity(), order.orderDate)
                : "";
        String status = order.status != null ? order.status : "";

        orderNumberView.setText(number);
        orderDateView.setText(formattedDate);
        orderStatusView.setText(status);
    }

    /**
     * Copies every change of the first text field into review.contactEmail, replacing the session
     * email that onCreate stored there.
     */
    private ActionCallback<CharSequence> noteWatcher = new ActionCallback<CharSequence>() {
        @Override
        public void call(CharSequence arg0) {
            review.contactEmail = arg0.toString();
        }
    };

    /**
     * Stores the phone only when Utility.isTenDigitNumber accepts the text. Otherwise
     * review.contactPhone keeps its earlier value, so editing a valid number down to five digits
     * leaves the old ten-digit number in the review.
     */
    private ActionCallback<CharSequence> phoneWatcher = new ActionCallback<CharSequence>() {
        @Override
        public void call(CharSequence arg0) {
            if (Utility.isTenDigitNumber(arg0.toString())) {
                review.contactPhone = arg0.toString();
            }
        }
    };

    private ActionCallback<CharSequence> commentWatcher = new ActionCallback<CharSequence>() {
        @Override
        public void call(CharSequence arg0) {
            review.comment = arg0.toString();
        }
    };

    /**
     * Copies the fourth field's text into review.feedback on every change.
     */
    private ActionCallback<CharSequence> extraWatcher = new ActionCallback<CharSequence>() {
        @Override
        public void call(CharSequence arg0) {
            review.feedback = arg0.toString();
        }
    };

    /**
     * Stores each new rating value, whether the change came from the user or from code, since the
     * third argument is ignored.
     */
    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
            review.rating = arg1;
        }
    };

    private CompoundButton.OnCheckedChangeListener recommendChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            review.recommend = isChecked;
        }
    };

    /**
     * Resets the review via initialize() and then copies the order's date, number, status and
     * branch. This requires order to be non-null.
     */
    private void initReview() {
        review = new ExpressOrderReview();
        review.initialize();
        review.orderDate = order.orderDate;
        review.orderNumber = order.orderNumber;
        review.orderStatus = order.status;
        review.branch = order.branch;

        // Name and account fields are filled only for authenticated users; otherwise they keep
        // whatever initialize() gave them.
        if (ServiceLocator.get(UserAuthenticatedUseCase.class).value()) {
            AssistIdentifiers session = ServiceLocator.get(AssistIdentifiers.class);
            review.primaryToken = session.getFirstName();
            review.secondaryToken = session.getLastName();
            review.accountNumber = ServiceLocator.get(AccountNumberProvider.class).invoke();
        }
    }

    // Wire listeners
    private void setListeners() {
        // The text fields receive their watchers through formHelper in setupInputs, so only the
        // rating bar, checkbox and submit button are wired here.
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        recommendCheckBox.setOnCheckedChangeListener(recommendChangeListener);
        submitButton.setOnClickListener(submitClickListener);
    }
    // Bind backing items to layout.
    private void setupInputs() {
        // Field 1
        formHelper.bindTextField(review.contactEmail,
                noteInput,
                ratingLabel,
                StringIds.review_note_hint,
                StringIds.review_required_error,
                noteWatcher,
                true,
                0);
        // Field 2
        phoneInput.editText.setInputType(InputType.TYPE_CLASS_PHONE);

        // Each binding passes the review's current value as initial text, so the first field opens
        // showing the session email set in onCreate. The phone field passes false for the flag
        // that the first and third fields set to true.
        formHelper.bindTextField(review.contactPhone,
                phoneInput,
                phoneLabel,
                StringIds.review_phone_hint,
                StringIds.review_phone_error,
                phoneWatcher,
                false,
                2);
        // Field 3
        commentInput.editText.setHorizontallyScrolling(false);
        // Wraps the comment text over up to six lines instead of scrolling it sideways.
        commentInput.editText.setMaxLines(6);

        formHelper.bindTextField(review.comment,
                commentInput,
                commentLabel,
                StringIds.review_comment_hint,
                StringIds.review_comment_error,
                commentWatcher,
                true,
                1);
        // Field 4
        formHelper.setupTextField(review.feedback, extraInput, ratingLabel, StringIds.review_extra_hint,
                StringIds.review_required_error, extraWatcher, false);
    }

    // Attach controls (view to bind to, control event support)
    private void bindViews(View parent) {
        // Initialize view references
        orderNumberView = (AppCompatTextView) parent.findViewById(ViewIds.review_order_number);
        orderDateView = (AppCompatTextView) parent.findViewById(ViewIds.review_order_date);
        orderStatusView = (AppCompatTextView) parent.findViewById(ViewIds.review_order_status);
        // The casts require the layout to declare these exact widget types; any mismatch throws
        // ClassCastException when the view is created.
        ratingBar = (AppCompatRatingBar) parent.findViewById(ViewIds.review_rating);

        ratingLabel = (AppCompatTextView) parent.findViewById(ViewIds.review_rating_label);
        commentLabel = (AppCompatTextView) parent.findViewById(ViewIds.review_comment_label);
        phoneLabel = (AppCompatTextView) parent.findViewById(ViewIds.review_phone_label);

        noteInput = (InputText) parent.findViewById(ViewIds.review_note_input);
        phoneInput = (InputText) parent.findViewById(ViewIds.review_phone_input);
        commentInput = (InputText) parent.findViewById(ViewIds.review_comment_input);
        recommendCheckBox = (CheckBox) parent.findViewById(ViewIds.review_recommend_check);
        extraInput = (InputText) parent.findViewById(ViewIds.review_extra_input);

        submitButton = (AppCompatButton) parent.findViewById(ViewIds.review_submit_button);

        // Apply common styles
        orderNumberView.setTypeface(typeface);
        // Uses the typeface cached in onCreate, which the fragment lifecycle runs before
        // onCreateView.
        orderDateView.setTypeface(typeface);
        orderStatusView.setTypeface(typeface);

        // Apply control configurations
        setupInputs();
        // These calls come last because both dereference the view fields assigned above.
        setListeners();
    }
    private void showErrorDialog() {
        DialogHelper.showMessage(getActivity(),
                StringIds.review_incomplete_title,
                StringIds.review_incomplete_message, android.R.string.ok);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_express_order_review;
    }

    /**
     * Holds the in-flight submission so hideLoadingAndExit and onDestroy can dispose it; it is
     * null until the first valid submit.
     */
    private Disposable submitSubscription = null;
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An invalid review only shows the dialog, and nothing is sent.
            if (!review.isValid()) {
                showErrorDialog();
            } else {
                // The waiting popup is shown before subscribing, and both result callbacks dismiss
                // it through hideLoadingAndExit.
                ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
                    // The request runs on the IO scheduler and its results arrive on the main
                    // thread, where the toasts and navigation run. Each valid tap starts a new
                    // request and overwrites this reference.
                    submitSubscription =
                            ServiceLocator.get(OrdersController.class)
                                    .submitExpressOrderReview(review)
                                    .subscribeOn(IoSchedulers.io())
                                    .observeOn(MainSchedulers.main())
                                    .subscribe(submitSuccessCallback,
                                            submitErrorCallback);
                }
        }
    };
    /**
     * Dismisses the popup and disposes the submission but does not navigate; both callers call
     * onBackPressed themselves.
     */
    public void hideLoadingAndExit() {
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
        DisposableUtils.disposeSafely(submitSubscription);
    }
    Consumer<FeedbackResponse> submitSuccessCallback = new Consumer<FeedbackResponse>() {
        @Override
        public void accept(FeedbackResponse result) {
            hideLoadingAndExit();
            Toast.makeText(getActivity(),
                    getString(StringIds.review_submitted),
                    Toast.LENGTH_SHORT).show();

            getActivity().onBackPressed();
        }
    };

    /**
     * Mirrors the success path with a failure message, so the screen closes whichever way the
     * request ends.
     */
    Consumer<Throwable> submitErrorCallback = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable err) {
            hideLoadingAndExit();
            Toast.makeText(getActivity(),
                    getString(StringIds.request_failed),
                    Toast.LENGTH_SHORT).show();

            getActivity().onBackPressed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, order stays null, and initReview below fails when it dereferences it.
        if (getArguments() != null) {
            // Initialize model object
            order = getArguments().getParcelable("expressOrderDetailsItem");
        }

        // The order matters here: the review must exist before its email and version are set, and
        // userSession must be fetched before getUserEmail reads it.
        initReview();
        userSession = ServiceLocator.get(SessionPreferences.class);
        review.contactEmail = getUserEmail();
        review.appVersion = getAppVersion();

        // Cache font
        typeface = FontLoader.getRegularFont(getActivity());

        // Create form field helper
        formHelper = new FormFieldHelper(getActivity());
    }

    // Inflate layout, init controls and support.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before bindOrderDetails, because it assigns the text views that the
        // latter fills.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews(rootView);
        bindOrderDetails();
        return rootView;
    }
    // Log analytics event
    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen("Order Feedback");
    }

    @Override
    public void onDestroy() {
        // Disposing here stops a pending submission's callbacks from running after the fragment is
        // destroyed.
        DisposableUtils.disposeSafely(submitSubscription);
        super.onDestroy();
    }
}
