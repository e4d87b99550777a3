/*
 * Drives sign-in, sign-up, password reset, sign-out and account switching through Robolectric,
 * using the backend field inherited from SignedInTestBase. openSignIn walks from home's guest card
 * through the sign-in landing to the sign-in page. signIn fills and submits that page and waits
 * for it to finish; tests here and TruckListTest call it to get a session. Results are checked on
 * RelayState and other objects fetched from ServiceLocator, and on the backend's stored data, such
 * as the mailed links. enter and shownText poll for views and text because the pages switch and
 * load asynchronously.
 */
package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.contractor.ContractorAssistController;
import app.locator.ServiceLocator;
import app.repository.RelayState;
import app.settings.AppSettings;
import app.usecase.CachedRegionSource;
import app.usecase.EmailSetter;
import app.usecase.UserECommerceUseCase;
import backend.SignedInTestBase;
import backend.TestBackend;
import com.es.CEdev.R;
import com.es.CEdev.activities.AuthenticationFragmentActivity;
import com.selveno.presentation.activity.SplashActivity;
import com.selveno.domain.models.userInfo.CustomerInfoData;
import preferences.AppPreferences;



/** Sign-in from home's guest card, through the sign-in landing's card, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends SignedInTestBase {

    /** Home's Sign in → the sign-in landing → its Sign in card's link → the sign-in page. */
    private static AuthenticationFragmentActivity openSignIn() throws Exception {
        HomePageActivity home = HomeTest.openHome();
        HomeTest.findCard(home, R.id.guest_card_sign_in, null).findViewById(R.id.guest_card_sign_in).performClick();
        // TestBackend.nextStarted hands back the intent that home started. It has to be built into
        // an activity here, because Robolectric does not launch started activities by itself.
        Intent landing = TestBackend.nextStarted(home);
        AuthenticationPageActivity page = Robolectric.buildActivity(AuthenticationPageActivity.class, landing).setup().get();
        // The landing's cards load asynchronously, so the test polls for the Sign in card before
        // clicking it.
        assertTrue(TestBackend.waitFor(() -> HomeTest.findCard(page, R.id.menu_card_title, "Sign in") != null));
        HomeTest.findCard(page, R.id.menu_card_title, "Sign in").performClick();
        Intent link = TestBackend.nextStarted(page);
        // The card's intent is checked by resolving it through the package manager. This passes
        // whether the intent names its target or is matched by the manifest's filters.
        ResolveInfo match = page.getPackageManager().resolveActivity(link, 0);
        assertEquals(AuthenticationFragmentActivity.class.getName(), match.activityInfo.name);
        return Robolectric.buildActivity(AuthenticationFragmentActivity.class, link).setup().get();
    }

    /**
     * Public and static so other test classes can sign in. It returns the page even when sign-in
     * fails, and it ignores waitFor's result, so callers must check isFinishing or the session
     * themselves.
     */
    public static AuthenticationFragmentActivity signIn(String email, String password) throws Exception {
        AuthenticationFragmentActivity signIn = openSignIn();
        ((EditText) signIn.findViewById(R.id.signInEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.signInPassword)).setText(password);
        signIn.findViewById(R.id.signInButton).performClick();
        TestBackend.waitFor(signIn::isFinishing);
        return signIn;
    }

    @Test
    public void knownUserReachesSignedInHomeAndKeepsTheRegisteredUserId() throws Exception {
        // User id 1002 is stored before sign-in. The test expects ContractorAssistController to
        // keep it unchanged afterward.
        ServiceLocator.get(AppPreferences.class).setUserId(RuntimeEnvironment.getApplication(), 1002);
        assertTrue(signIn("pat.lee@example.com", "hvac-2026").isFinishing());
        assertEquals(1002, ServiceLocator.get(ContractorAssistController.class).getUserIdNumber());
        RelayState session = ServiceLocator.get(RelayState.class);
        assertTrue(session.isLoggedIn());
        HomePageActivity home = HomeTest.openHome();
        TextView avatar = HomeTest.findCard(home, R.id.avatar, null).findViewById(R.id.avatar);
        // A signed-in home shows the avatar with PL for this user, and the guest sign-in card is
        // gone.
        assertEquals("PL", avatar.getText().toString());
        assertNull(HomeTest.findCard(home, R.id.guest_card_sign_in, null));
        // 500100 is this user's starting account; switchAccountSelectsTheOtherAccount expects
        // 500200 after the second account is picked.
        assertEquals("500100", session.getAccountNumber());
    }

    /** A guest's email lookup gives no address (not the guest token); a saved email is the session's and leaves the auth token alone. */
    @Test
    public void emailIsKeptApartFromTheAuthToken() throws Exception {
        // Running the splash gives a guest session: it starts the next screen and leaves a
        // non-empty auth token before anyone signs in.
        assertNotNull(TestBackend.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        assertFalse(AppSettings.authToken.isEmpty());
        assertEquals("", ServiceLocator.get(CachedRegionSource.class).value());
        signIn("pat.lee@example.com", "hvac-2026");
        // The token is captured after sign-in, so the check after setEmail shows that setting the
        // email did not replace it.
        String token = AppSettings.authToken;
        // Mixed case is passed in to show that the session stores the email lowercased.
        ServiceLocator.get(EmailSetter.class).setEmail("Pat.Lee@Work.Example.com");
        assertEquals(token, AppSettings.authToken);
        assertEquals("pat.lee@work.example.com", ServiceLocator.get(RelayState.class).getEmail());
    }

    /** The e-commerce check follows the signed-in customer's e-commerce account, in both forms. */
    @Test
    public void eCommerceCheckFollowsTheCustomersECommerceAccount() throws Exception {
        signIn("pat.lee@example.com", "hvac-2026");
        UserECommerceUseCase eCommerce = ServiceLocator.get(UserECommerceUseCase.class);
        assertTrue(eCommerce.value());
        RelayState session = ServiceLocator.get(RelayState.class);
        CustomerInfoData info = session.getCustomerInfo();
        // The customer info is changed in place and set back on the session. value() and invoke()
        // are checked afterward, so both must read the session's current customer info rather than
        // a result fixed at sign-in.
        info.hasEcommerceAccount = false;
        session.setCustomerInfo(info);
        assertFalse(eCommerce.value());
        assertFalse(eCommerce.invoke().blockingGet());
    }

    @Test
    public void wrongPasswordShowsTheFailureTextOnHomeAndNoSession() throws Exception {
        AuthenticationFragmentActivity signIn = signIn("pat.lee@example.com", "wrong");
        // A failed sign-in still finishes the page, so isFinishing alone does not mean success;
        // the session tells the two apart.
        assertTrue(signIn.isFinishing());
        assertFalse(ServiceLocator.get(RelayState.class).isLoggedIn());
        HomeTest.openHome();
        // The failure text is read as the latest toast only after home has opened.
        assertEquals(signIn.getString(R.string.greeting_sign_in_failure), ShadowToast.getTextOfLatestToast());
    }

    /** The code of the last link the sign-in service mailed, after the marker. */
    private static String mailedCode(String marker) {
        // Takes the last mail entry, so it must run right after the action that sends the mail.
        // split treats the marker as a regular expression and [1] is the text after its first
        // match: a link ending conf_code=123 with marker conf_code= gives 123. If the marker is
        // absent, index 1 does not exist and the call throws.
        com.google.gson.JsonArray mails = backend.data().getAsJsonArray("mails");
        return mails.get(mails.size() - 1).getAsJsonObject().get("link").getAsString().split(marker)[1];
    }

    private static void enter(android.app.Activity page, int id, String text) throws Exception {
        // Polls until the field exists, since after a click the page may still be switching to the
        // view that holds it.
        assertTrue(TestBackend.waitFor(() -> page.findViewById(id) != null));
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String shownText(android.app.Activity page, int id, String expected) throws Exception {
        // waitFor's result is ignored and the text is returned anyway, so on a timeout the
        // caller's assertEquals reports the actual text instead of a bare failure.
        TestBackend.waitFor(() -> expected.equals(((TextView) page.findViewById(id)).getText().toString()));
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void signUpIsConfirmedWithTheMailedCodeAndSignsIn() throws Exception {
        AuthenticationFragmentActivity page = openSignIn();
        page.findViewById(R.id.createProfileButton).performClick();
        enter(page, R.id.signUpEmail, "pat.lee@example.com");
        enter(page, R.id.signUpPassword, "new-pass-2026");
        enter(page, R.id.signUpRepeatPassword, "new-pass-2026");
        page.findViewById(R.id.signUpButton).performClick();
        // pat.lee already exists in the backend, so the first attempt must fail before another
        // address is tried on the same form.
        assertEquals("The user already exists.", shownText(page, R.id.signUpError, "The user already exists."));
        enter(page, R.id.signUpEmail, "casey.new@example.com");
        page.findViewById(R.id.signUpButton).performClick();
        // A wrong code goes in first, to see the error; then the real code is taken from the
        // backend's latest mail.
        enter(page, R.id.confirmationCode, "wrong");
        page.findViewById(R.id.confirmButton).performClick();
        assertEquals("Wrong confirmation code.", shownText(page, R.id.confirmationError, "Wrong confirmation code."));
        enter(page, R.id.confirmationCode, mailedCode("conf_code="));
        page.findViewById(R.id.confirmButton).performClick();
        assertTrue(TestBackend.waitFor(page::isFinishing));
        assertTrue(ServiceLocator.get(RelayState.class).isLoggedIn());
        assertEquals("casey.new@example.com", ServiceLocator.get(RelayState.class).getEmail());
    }

    /** Asks for a password reset for sam.ortiz; the page then waits for the mailed code. */
    private AuthenticationFragmentActivity resetRequested() throws Exception {
        // Each step waits for the next button, because the page swaps its views asynchronously
        // after each click.
        AuthenticationFragmentActivity page = openSignIn();
        enter(page, R.id.signInEmail, "sam.ortiz@example.com");
        page.findViewById(R.id.forgotPasswordButton).performClick();
        assertTrue(TestBackend.waitFor(() -> page.findViewById(R.id.forgotPasswordResetButton) != null));
        page.findViewById(R.id.forgotPasswordResetButton).performClick();
        assertTrue(TestBackend.waitFor(() -> page.findViewById(R.id.resetPasswordCode) != null));
        return page;
    }

    @Test
    public void resetWithTheMailedCodeSetsTheNewPassword() throws Exception {
        AuthenticationFragmentActivity page = resetRequested();
        enter(page, R.id.resetPasswordCode, mailedCode("resetpw/"));
        enter(page, R.id.resetPasswordNew, "warm-air-8");
        page.findViewById(R.id.resetPasswordButton).performClick();
        assertTrue(TestBackend.waitFor(() -> page.findViewById(R.id.signInButton) != null));
        // Signing in with the old password must leave no session; the new password then gives one.
        signIn("sam.ortiz@example.com", "cool-air-7");
        assertFalse(ServiceLocator.get(RelayState.class).isLoggedIn());
        signIn("sam.ortiz@example.com", "warm-air-8");
        assertTrue(ServiceLocator.get(RelayState.class).isLoggedIn());
    }

    @Test
    public void mailedResetLinkOpensTheResetPageAndForgotPasswordCodeButtonOpensTheConfirmation() throws Exception {
        AuthenticationFragmentActivity signIn = resetRequested();
        // The mailed link, tapped later with the app closed, starts the sign-in activity afresh.
        String code = mailedCode("resetpw/");
        // A view intent with the app's scheme is built by hand to act as the tapped link.
        // Resolving it checks that the manifest routes it to AuthenticationFragmentActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchCE://resetpw/" + code));
        assertEquals(AuthenticationFragmentActivity.class.getName(),
                signIn.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        AuthenticationFragmentActivity page = Robolectric.buildActivity(AuthenticationFragmentActivity.class, link).setup().get();
        // The reset page must fill the code field from the link's path.
        assertEquals(code, shownText(page, R.id.resetPasswordCode, code));
        enter(page, R.id.resetPasswordNew, "warm-air-8");
        page.findViewById(R.id.resetPasswordButton).performClick();
        assertTrue(TestBackend.waitFor(() -> page.findViewById(R.id.signInButton) != null));
        // Forgot again, with a code at hand: "I have a code" goes on to the confirmation page.
        enter(page, R.id.signInEmail, "sam.ortiz@example.com");
        page.findViewById(R.id.forgotPasswordButton).performClick();
        assertTrue(TestBackend.waitFor(() -> page.findViewById(R.id.forgotPasswordCodeButton) != null));
        page.findViewById(R.id.forgotPasswordCodeButton).performClick();
        assertTrue(TestBackend.waitFor(() -> page.findViewById(R.id.confirmationCode) != null));
    }

    @Test
    public void signOutCardEndsTheSessionAndHomeShowsTheGuestCard() throws Exception {
        signIn("pat.lee@example.com", "hvac-2026");
        HomePageActivity home = HomeTest.openHome();
        // Account is opened through NavigationHelper rather than a card click, and home's next
        // started intent leads to the sign-in landing.
        app.contractor.web.NavigationHelper.openAccount(home);
        Intent landing = TestBackend.nextStarted(home);
        AuthenticationPageActivity page = Robolectric.buildActivity(AuthenticationPageActivity.class, landing).setup().get();
        assertTrue(TestBackend.waitFor(() -> HomeTest.findCard(page, R.id.menu_card_title, "Sign out") != null));
        HomeTest.findCard(page, R.id.menu_card_title, "Sign out").performClick();
        // Sign-out completes asynchronously, so the session is polled until it is logged out.
        assertTrue(TestBackend.waitFor(() -> !ServiceLocator.get(RelayState.class).isLoggedIn()));
        HomePageActivity guest = HomeTest.openHome();
        assertNotNull(HomeTest.findCard(guest, R.id.guest_card_sign_in, null));
        // A guest's avatar shows empty text.
        assertEquals("", ((TextView) HomeTest.findCard(guest, R.id.avatar, null).findViewById(R.id.avatar)).getText().toString());
    }

    @Test
    public void switchAccountSelectsTheOtherAccount() throws Exception {
        signIn("pat.lee@example.com", "hvac-2026");
        HomePageActivity home = HomeTest.openHome();
        // The account container opens a picker dialog; index 1 is the second account.
        HomeTest.findCard(home, R.id.actionContainer, null).findViewById(R.id.actionContainer).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker.getListView()).performItemClick(1);
        assertEquals("500200", ServiceLocator.get(RelayState.class).getAccountNumber());
    }
}
