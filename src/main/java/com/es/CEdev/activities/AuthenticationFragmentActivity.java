/*
 * Hosts the sign-in, sign-up, user confirmation, forgot-password and reset-password pages in one
 * frame and moves the user between them. The first page comes from a deep link containing
 * "LaunchCE" or, failing that, from the "currentFragment" intent extra, and every later page
 * change goes through showFragmentPage. When a page reports itself shown, onFragmentShown hands it
 * the shared session controller and subscribes this activity's actions to its event streams;
 * onFragmentHidden or the leaving action releases those handles. Sign-in results arrive on the
 * session controller's authResponse and authError streams. The activity finishes on an
 * authenticated or authorized profile, or on a rejected sign-in.
 */
package com.es.CEdev.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.util.Pair;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.afollestad.materialdialogs.ModalDialog;
import com.afollestad.materialdialogs.MaterialDialog;
import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.base.BaseFragment;
import com.es.CEdev.managers.ProgressIndicator;
import model.AccountType;
import com.es.CEdev.fragments.authentication.ForgotPasswordFragment;
import com.es.CEdev.fragments.authentication.ResetPasswordFragment;
import com.es.CEdev.fragments.authentication.SignInFragment;
import com.es.CEdev.fragments.authentication.SignUpFragment;
import com.es.CEdev.fragments.authentication.UserConfirmationFragment;
import logging.Logger;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.models.auth.AuthResponse;
import com.es.CEdev.utils.AppServices;
import app.contractor.web.AppUtils;

public class AuthenticationFragmentActivity extends BaseActivity implements FragmentListener {

    /**
     * Page instances are replaced as a set by initFragments; the actions read these fields when
     * they run, so they always act on the latest instances.
     */
    public SignInFragment signInFragment; public UserConfirmationFragment userConfirmationFragment;
    private ForgotPasswordFragment forgotPasswordFragment; private ResetPasswordFragment resetPasswordFragment;
    public SignUpFragment signUpFragment;

    /**
     * fragmentManager and fragmentTransaction are reassigned on every page change, and
     * onBackPressed pops through whichever manager was stored last.
     */
    private String currentFragmentName; private FragmentManager fragmentManager; private FragmentTransaction fragmentTransaction;
    private String currentTag;
    /**
     * Counts repeat sign-ins after a response that requires a retry; handleSignInSuccess allows
     * exactly one.
     */
    private int retryCount;

    /**
     * frameBody is assigned only in showInitialFragment, so after a deep-link launch it stays null
     * and updateKeyboardVisibility does nothing.
     */
    private View frameBody; private ProgressIndicator progressIndicator;

    // Credentials passed on to the user confirmation fragment
    private Pair<String, String> credentials;

    // Logger
    private Logger logger;

    // Subscriptions
    private rx.Subscription signInSubscription; private rx.Subscription signInResponseSubscription; private rx.Subscription signUpSubscription;
    private rx.Subscription createAccountSubscription; private rx.Subscription profileCreatedSubscription; private rx.Subscription signInRequestSubscription;
    // The sign-in page's own handle: the framework resumes the next page before it pauses the
    // one it replaces, so a handle shared with the sign-up page would be released after it is set.
    private rx.Subscription signInAccountSubscription;
    /**
     * Each handle is set in onFragmentShown or authAction and released without a null check, so
     * its page must have been shown before the matching release runs.
     */
    private rx.Subscription clearSubscription; private rx.Subscription confirmationSubscription; private rx.Subscription confirmSubscription;
    private rx.Subscription forgotEmailSubscription; private rx.Subscription navigationSubscription;
    private rx.Subscription signInErrorSubscription;
    private rx.Subscription confirmNavigationSubscription; private rx.Subscription resetNavigationSubscription;
    private rx.Subscription resetRequestSubscription; private rx.Subscription forgotPasswordSubscription;
    private Toolbar toolbar;

    @Override
    protected int getToolbarId()
    {
        return R.id.default_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the empty-accounts dialog in authAction can be built on this activity.
        currentActivity = this;

        //Set if this is front facing activity
        isFrontFacing = true;

        // Setup and display toolbar
        toolbar = (Toolbar)findViewById(getToolbarId());
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.cancel_white);

        // Get logger
        logger = AppServices.getInstance().getLogger(this);

        // Get progress indicator
        progressIndicator = AppServices.getInstance().getProgressIndicator(this);


        // A link containing "resetpw" opens reset password and one containing "signin" goes to
        // handleConfirmLink; any other link shows no page. The "resetpw" test runs first here,
        // while onNewIntent tests "signin" first.
        if(hasLaunchIntent(getIntent())){

            Uri data = getIntent().getData();
            if(data.toString().contains("resetpw")){

                handleResetLink(data);

            }else if(data.toString().contains("signin")){

                handleConfirmLink(data);

            }


        }else{

            showInitialFragment();

        }

        // Reset on every creation, so each activity instance gets its own single retry.
        retryCount = 0;

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;

    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    protected void onNewIntent(Intent newIntent) {

        super.onNewIntent(newIntent);
        // Without setIntent, getIntent() still returns the intent that created the activity, so
        // the link handlers write their extras onto that original intent.
        if(hasLaunchIntent(newIntent)){

            Uri data = newIntent.getData();

            if(data.toString().contains("signin")){
                //Confirmation Link
                handleConfirmLink(data);

            }else if(data.toString().contains("resetpw/")){
                //Reset Link
                handleResetLink(data);

            }

        }

    }

    private boolean hasLaunchIntent(Intent intent){

        Uri data = intent.getData();
        // A "LaunchCE" substring anywhere in the URI is enough; an intent with no data is never a
        // link.
        return data != null && data.toString().contains("LaunchCE");

    }

    private void handleResetLink(Uri data) {

        final String PARAM = "resetpw/";
        // The code is the text after the first "resetpw/". For "x/resetpw/abc" the split gives
        // ["x/", "abc"] and the code is "abc". If the marker ends the string, split drops the
        // trailing empty piece, the length is 1 and the code is "".
        String code = data.toString().split(PARAM).length > 1 ? data.toString().split(PARAM)[1]:"";

        //Put the code in and launch
        getIntent().putExtra("sent_verification_code", code);
        currentFragmentName = "resetPassword";
        // Fresh instances are created before showing, so any state on earlier pages is dropped.
        initFragments();
        // Passing false updates the keyboard state and clears the back stack, so back cannot
        // return to a page shown before the link.
        showFragmentPage(resetPasswordFragment, "ResetPasswordFragment", false);

    }



    /**
     * A link without "conf_code=" falls back to the sign-in page. With the code, the confirmation
     * page also gets any credentials stored by an earlier confirmation or reset request; on a
     * fresh launch credentials is null, so both extras are null.
     */
    private void handleConfirmLink(Uri data){

        //Check if user confirmation link
        if(data.toString().contains("conf_code=")){

            initFragments();

            final String PARAM = "conf_code=";
            // For "x?conf_code=123456" the code is "123456"; anything after it, such as "&y=1",
            // stays attached because the split is on the marker only.
            String code = data.toString().split(PARAM).length > 1 ? data.toString().split(PARAM)[1]:"";

            currentFragmentName = "profileUserConfirmation";
            getIntent().putExtra("sent_verification_code", code);
            getIntent().putExtra("sent_user_email", credentials != null && credentials.first != null ? credentials.first : null);
            getIntent().putExtra("sent_user_password", credentials != null && credentials.second != null ? credentials.second : null);

            // Passing true makes showFragmentPage skip the keyboard update and back-stack
            // clearing, even when this runs from onNewIntent over existing pages.
            showFragmentPage(userConfirmationFragment, "UserConfirmationFragment", true);

        }else{

            currentFragmentName = "signIn";

            initFragments();
            showFragmentPage(signInFragment, "SignInFragment", true);

        }

    }

    /**
     * Requires non-empty extras with a "currentFragment" string; otherwise it logs and throws
     * IllegalArgumentException, so the activity cannot start without one.
     */
    @SuppressLint("CommitTransaction")
    private void showInitialFragment() {
        // Check that we have extras to specify the current fragment
        if(getIntent().getExtras().isEmpty()) {
            logger.log("AuthenticationFragmentActivity", 'e', "Authentication Activity Intent Extras were empty.");
            throw new IllegalArgumentException("Activity can not find extras");
        }
        if(getIntent().getExtras().getString("currentFragment") == null) {
            logger.log("AuthenticationFragmentActivity", 'e', "Authentication Activity could not find currentFragment in Intent Extras.");
            throw new IllegalArgumentException("Activity extras does not include currentFragment");
        }

        currentFragmentName = getIntent().getExtras().getString("currentFragment");

        fragmentManager = getFragmentManager();
        // This transaction is replaced at once, because showFragmentPage begins its own.
        fragmentTransaction = fragmentManager.beginTransaction();

        initFragments();

        // Names are compared without regard to case. Only "resetPassword" clears the back stack
        // first, and any other name logs and throws.
        if(currentFragmentName.equalsIgnoreCase("signIn")) {
            // Show the sign in fragment
            showFragmentPage(signInFragment, "SignInFragment", true);

        } else if(currentFragmentName.equalsIgnoreCase("signUp")) {
            // Show the sign up fragment
            showFragmentPage(signUpFragment, "SignUpFragment", true);

        } else if(currentFragmentName.equalsIgnoreCase("profileUserConfirmation")) {
            // Show the user confirmation fragment
            showFragmentPage(userConfirmationFragment, "UserConfirmationFragment", true);

        } else if(currentFragmentName.equalsIgnoreCase("resetPassword")) {
            // Show the reset password fragment
            showFragmentPage(resetPasswordFragment, "ResetPasswordFragment", false);

        } else {
            // Unexpected fragment name, log error
            logger.log("AuthenticationFragmentActivity", 'e', "Authentication Activity fragmentToShow returned unexpected string.");
            throw new IllegalArgumentException("fragmentToShow returned unexpected string");
        }

        // Handles keyboard visibility notification
        frameBody = findViewById(R.id.frame_body);

    }

    @Override
    public void onPause(){

        super.onPause();
        // Measured on every pause; when a keyboard is judged open, the menu is hidden.
        updateKeyboardVisibility();
    }

    @Override
    public void onFlagChanged(Boolean newFlag){

        //Do nothing
    }

    public void updateKeyboardVisibility(){

        if(frameBody != null){
            // The height taken from the frame is treated as keyboard. Example: root 2000px and
            // frame 1100px give 900px; if 200dp converts to 600px, the keyboard counts as visible.
            int heightDiff = frameBody.getRootView().getHeight() - frameBody.getHeight();
            if (heightDiff > AppUtils.dpToPx(getApplicationContext(), 200.0F)) { // if more than 200dp, its probably a keyboard...
                isKeyboardVisible = true;
                setMenuVisible(false);
            } else {
                isKeyboardVisible = false;
            }
        }



    }

    /**
     * Each branch wires the page held in the field, not the fragment found by tag. The two are the
     * same object only if the page was added from the current field after the last initFragments.
     */
    @Override
    public void onFragmentShown(String tag) {

        // Updating title in toolbar
        updateTitle(tag);

        currentTag = tag;

        Fragment currentFragment = getFragmentManager().findFragmentByTag(currentTag);

        if(currentFragment instanceof SignInFragment) {

            // The sign-in page is wired for sign-up, confirmation, account creation, sign-in,
            // forgot-password and navigation requests. It shares createAccountAction with the
            // sign-up page but keeps its own handle.
            signUpSubscription = signInFragment.signUpRequested.subscribe(signUpAction);
            profileCreatedSubscription = signInFragment.confirmationRequested.subscribe(confirmationAction);
            signInAccountSubscription = signInFragment.accountCreated.subscribe(createAccountAction);
            signInResponseSubscription = signInFragment.authRequested.subscribe(authAction);

            signInFragment.sessionController = sessionController;
            signInFragment.progressIndicator = progressIndicator;
            forgotEmailSubscription = signInFragment.forgotPasswordRequested.subscribe(forgotEmailAction);
            navigationSubscription = signInFragment.navigationRequested.subscribe(navigateAction);

        }else if(currentFragment instanceof SignUpFragment) {

            signInRequestSubscription = signUpFragment.signInRequested.subscribe(signInAction);
            clearSubscription = signUpFragment.clearRequested.subscribe(clearAction);
            createAccountSubscription = signUpFragment.accountCreated.subscribe(createAccountAction);

            signUpFragment.sessionController = sessionController;

        }else if(currentFragment instanceof UserConfirmationFragment){

            confirmationSubscription = userConfirmationFragment.confirmed.subscribe(confirmAction);

            userConfirmationFragment.sessionController = sessionController;
            confirmNavigationSubscription = userConfirmationFragment.navigationRequested.subscribe(navigateAction);

            userConfirmationFragment.progressIndicator = progressIndicator;
            confirmSubscription = userConfirmationFragment.authRequested.subscribe(authAction);

        }else if(currentFragment instanceof ForgotPasswordFragment){

            forgotPasswordFragment.sessionController = sessionController;
            resetRequestSubscription = forgotPasswordFragment.resetRequested.subscribe(resetRequestAction);
            forgotPasswordSubscription = forgotPasswordFragment.confirmationRequested.subscribe(resetAction);

        }else if(currentFragment instanceof ResetPasswordFragment){

            resetPasswordFragment.sessionController = sessionController;
            resetNavigationSubscription = resetPasswordFragment.navigationRequested.subscribe(navigateAction);

        }

    }

    /**
     * Releases exactly the handles its branch in onFragmentShown created for the same page type.
     */
    @Override
    public void onFragmentHidden(String tag) {

        currentTag = tag;

        Fragment currentFragment = getFragmentManager().findFragmentByTag(currentTag);

        // A page a link shows again under the same tag is resumed before the one it replaces
        // pauses; the tag then finds the new page, whose handles stay.
        if (currentFragment != null && currentFragment.isResumed()) {
            return;
        }

        if (currentFragment instanceof SignInFragment) {

            signUpSubscription.unsubscribe();
            signInAccountSubscription.unsubscribe();
            signInResponseSubscription.unsubscribe();
            forgotEmailSubscription.unsubscribe();
            navigationSubscription.unsubscribe();
            profileCreatedSubscription.unsubscribe();

        }else if(currentFragment instanceof SignUpFragment){

            signInRequestSubscription.unsubscribe();
            clearSubscription.unsubscribe();
            createAccountSubscription.unsubscribe();

        }else if(currentFragment instanceof UserConfirmationFragment){

            confirmationSubscription.unsubscribe();
            confirmSubscription.unsubscribe();
            confirmNavigationSubscription.unsubscribe();

        }else if(currentFragment instanceof ForgotPasswordFragment){

            resetRequestSubscription.unsubscribe();
            forgotPasswordSubscription.unsubscribe();

        }else if(currentFragment instanceof ResetPasswordFragment){

            resetNavigationSubscription.unsubscribe();

        }

    }

    @Override
    public void onBackPressed() {

        // Back pops one page; with an empty stack the activity closes through the default
        // behaviour.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            fragmentManager.popBackStack();
        }

    }

    /**
     * The toolbar title follows the page type found by tag; an unknown tag leaves the title
     * unchanged.
     */
    public void updateTitle(String tag) {

        currentTag = tag;

        Fragment currentFragment = getFragmentManager().findFragmentByTag(currentTag);

        if (currentFragment instanceof SignInFragment) {

            setToolbarTitle( getResources().getString(R.string.greeting_sign_in));

        } else if (currentFragment instanceof SignUpFragment) {

            setToolbarTitle( getResources().getString(R.string.create_profile_title));

        } else if (currentFragment instanceof UserConfirmationFragment) {

            setToolbarTitle( getResources().getString(R.string.profile_confirm_header));

        } else if (currentFragment instanceof ForgotPasswordFragment) {

            setToolbarTitle(getResources().getString(R.string.forgot_password_enter_email));

        }else if(currentFragment instanceof ResetPasswordFragment) {

            setToolbarTitle(getResources().getString(R.string.reset_password));

        }

    }

    private void clearBackStack() {

        fragmentManager = getFragmentManager();
        // popBackStack only queues a pop, so the count does not drop inside the loop: three
        // entries queue three pops.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }

    }

    /**
     * All five pages are recreated together; earlier instances are no longer referenced here.
     */
    private void initFragments(){

        resetPasswordFragment = new ResetPasswordFragment();
        forgotPasswordFragment = new ForgotPasswordFragment();
        signInFragment = new SignInFragment();
        signUpFragment = new SignUpFragment();
        userConfirmationFragment = new UserConfirmationFragment();

    }

    @SuppressLint("CommitTransaction")
    private void showFragmentPage(BaseFragment fragmentToShow, String fragmentTag, boolean isFirstFragmentShowing) {

        // A page shown later than the first refreshes the keyboard state and empties the back
        // stack before the new page is shown.
        if(!isFirstFragmentShowing) {
            updateKeyboardVisibility();
            clearBackStack();
        }

        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        showFragment(fragmentTransaction, fragmentToShow, isFirstFragmentShowing, fragmentTag, R.id.frame_body);

    }

    private void showFragmentWithArgs(BaseFragment fragmentToShow, String fragmentTag, boolean isFirstFragmentShowing, Bundle args){
        // The bundle replaces any arguments set earlier on this instance, so the page sees the
        // most recent values.
        fragmentToShow.setArguments(args);
        showFragmentPage(fragmentToShow, fragmentTag, isFirstFragmentShowing);
    }

    /**
     * Leaving the sign-in page for sign-up drops its sign-up handle at once, so a second request
     * cannot show sign-up twice.
     */
    private rx.functions.Action1 <Object> signUpAction = new rx.functions.Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object anObject) {

            showFragmentPage(signUpFragment, "SignUpFragment", false);
            signUpSubscription.unsubscribe();
        }};

    private rx.functions.Action1 <Object> signInAction = new rx.functions.Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object anObject) {

            showFragmentPage(signInFragment, "SignInFragment", false);
            signInRequestSubscription.unsubscribe();
            clearSubscription.unsubscribe();

        }};

    /**
     * Drops the sign-up page's sign-in and clear handles without changing the page.
     */
    private rx.functions.Action1 <Object> clearAction = new rx.functions.Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object anObject) {

            signInRequestSubscription.unsubscribe();
            clearSubscription.unsubscribe();

        }};

    private rx.functions.Action1 <Object> confirmationAction = new rx.functions.Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object anObject) {

            // The payload must be a Pair of strings. handleConfirmLink reads its first value as
            // the email and its second as the password when a confirmation link arrives later.
            credentials = (Pair<String, String>)anObject;
            userConfirmationFragment.credentials = credentials;
            showFragmentPage(userConfirmationFragment, "UserConfirmationFragment", false);
            profileCreatedSubscription.unsubscribe();

        }};

    /**
     * Only drops its own handle; moving on after confirmation comes through the page's navigation
     * and sign-in requests.
     */
    private rx.functions.Action1 <Object> confirmAction = new rx.functions.Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object anObject) {

            confirmationSubscription.unsubscribe();

        }};

    private rx.functions.Action1 <Object> createAccountAction = new rx.functions.Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object anObject) {

            // The trimmed sign-up email is given to sendConfirmationCode; the confirmation page is
            // shown once the sign-in service took the sign-up, a refusal on the sign-up page.
            sessionController.sendConfirmationCode(sessionController.signUpEmail.trim()).subscribe(() -> {
                showFragmentPage(userConfirmationFragment, "UserConfirmationFragment", false);
                // The null check matters because this action is also subscribed from the sign-in
                // page, where this handle may never have been set.
                if (createAccountSubscription != null) createAccountSubscription.unsubscribe();
            }, refused -> signUpFragment.showErrorMessage(sessionController.refusal(refused)));


        }};

    private rx.functions.Action1 <Object> resetAction = new rx.functions.Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object anObject) {

            // Same flow as confirmationAction, but started from the forgot-password page, so that
            // page's handle is the one released.
            credentials = (Pair<String, String>)anObject;
            userConfirmationFragment.credentials = credentials;
            showFragmentPage(userConfirmationFragment, "UserConfirmationFragment", false);
            forgotPasswordSubscription.unsubscribe();


        }};


    private rx.functions.Action1 navigateAction = new rx.functions.Action1() {

        @Override
        public void call(Object anObject) {

            String tag = (String)anObject;

            // "signIn" must match exactly, while "resetPassword" is compared without case; any
            // other string is ignored. A payload that is not a String throws ClassCastException.
            if(tag.equals("signIn")){

                showFragmentPage(signInFragment, "SignInFragment", false);

            }else if(tag.equalsIgnoreCase("resetPassword")){

                showFragmentPage(resetPasswordFragment, "ResetPasswordFragment", false);
            }

        }};


    private rx.functions.Action1 forgotEmailAction = new rx.functions.Action1() {

        @Override
        public void call(Object anObject) {

            Bundle args = new Bundle();
            String forgotEmail = (String) anObject;
            // The email reaches the forgot-password page as the "signInEmail" argument.
            args.putString("signInEmail", forgotEmail);
            showFragmentWithArgs(forgotPasswordFragment, "ForgotPasswordFragmentStart", false, args);

        }};

    private rx.functions.Action1 resetRequestAction = new rx.functions.Action1() {

        @Override
        public void call(Object anObject) {

            // The flag and the "resetPasswordTopMessage" argument are set together, so the reset
            // page both shows a top message and has its text.
            resetPasswordFragment.showTopMessage = true;

            Bundle args = new Bundle();
            String input = (String) anObject;
            args.putString("resetPasswordTopMessage", input);
            showFragmentWithArgs(resetPasswordFragment, "ResetPasswordFragment", false, args);

        }};




    /**
     * Both listeners are attached before requestAccessToken runs, so a result emitted right away
     * is not missed.
     */
    private rx.functions.Action1 authAction = new rx.functions.Action1() {
        @Override
        public void call(Object anObject) {

            // Handle the sign in response
            signInSubscription = sessionController.authResponse.subscribe(new rx.functions.Action1<Object>() {
                @Override
                public void call(Object anObject) {

                    // The first response ends both the response and the error listener, so each
                    // request handles one result.
                    signInSubscription.unsubscribe();
                    signInErrorSubscription.unsubscribe();
                    //Hide spinner
                    progressIndicator.hide();

                    AuthResponse response = (AuthResponse) anObject;

                    // retryRequired is checked before authenticated or authorized, so a profile
                    // marked for retry is never saved here.
                    if(response.profile.retryRequired){

                        handleSignInSuccess();

                    }else if(response.profile.authenticated || response.profile.authorized){

                        sessionController.saveProfile(response.profile);
                        // The profile and the signed-in flag are stored before any dialog or
                        // finish.
                        AppServices.getInstance().getPreferences().setSignedIn(getApplicationContext(), true);

                        //Check for empty accounts on E-Commerce user
                        if(sessionController.getAccountType().equals(AccountType.E_COMMERCE) && response.profile.accounts.isEmpty()){

                            // An E-Commerce profile with no accounts gets a dialog that cannot be
                            // cancelled; its OK button is the only way to finish.
                            new MaterialDialog(currentActivity, ModalDialog.INSTANCE)
                                    .title(null, "")
                                    .message(null, currentActivity.getResources().getString(R.string.empty_accounts_error_message), null)
                                    .positiveButton(null, currentActivity.getResources().getString(android.R.string.ok), new kotlin.jvm.functions.Function1<MaterialDialog, kotlin.Unit>() {
                                        @Override
                                        public kotlin.Unit invoke(MaterialDialog dialog) {
                                            finish();

                                            return kotlin.Unit.INSTANCE;
                                        }
                                    })
                                    .cancelable(false).show();

                        }else {

                            finish();
                        }

                    }else{

                        // Failure to sign in
                        handleSignInFailure();

                    }

                }});

            // Handle a failed sign in request
            signInErrorSubscription = sessionController.authError.subscribe(new rx.functions.Action1<Object>() {
                @Override
                public void call(Object anObject) {

                    // Only the error listener is released here, and the session is cleared so the
                    // user can try again.
                    signInErrorSubscription.unsubscribe();

                    // Hide loading indicator to allow user to retry once error message is acknowledged
                    progressIndicator.hide();

                    // Display error message
                    sessionController.clearSession();
                    signInFragment.showErrorMessage(getResources().getString(R.string.error_authentication_failure_500));

                }});

            //Get Access Token
            sessionController.requestAccessToken(true, null);


        }};

    /**
     * Clears the session and leaves a failure message in app state for the next screen, then
     * closes.
     */
    private void handleSignInFailure() {

        //Delete session
        sessionController.clearSession();

        AppServices.getInstance().getAppState(getApplicationContext()).setPendingMessage(getResources().getString(R.string.greeting_sign_in_failure));

        //Close current activity
        finish();

    }

    /**
     * The first call signs in again with the sign-in page's credentials and raises retryCount from
     * 0 to 1; any later call finishes instead.
     */
    private void handleSignInSuccess(){

        //Clear temp session
        sessionController.clearSession();

        // Sign in again once with the entered credentials
        if(retryCount == 0){

            String email = signInFragment.getCredentials().first;
            String password = signInFragment.getCredentials().second;
            sessionController.signIn(email, password);
            retryCount++;

        }else{

            finish();

        }

    }

}
