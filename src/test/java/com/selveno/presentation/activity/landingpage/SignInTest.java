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
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.locator.ServiceLocator;
import app.repository.RelayState;
import backend.TestBackend;
import runner.DeviceKeyStore;
import com.es.CEdev.R;
import com.es.CEdev.activities.AuthenticationFragmentActivity;



/** Sign-in from home's guest card, through the sign-in landing's card, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start(0);
    }

    @Before
    public void deviceKeyStore() {
        DeviceKeyStore.install();
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    /** Home's Sign in → the sign-in landing → its Sign in card's link → the sign-in page. */
    private static AuthenticationFragmentActivity openSignIn() throws Exception {
        HomePageActivity home = HomeTest.openHome();
        HomeTest.findCard(home, R.id.guest_card_sign_in, null).findViewById(R.id.guest_card_sign_in).performClick();
        Intent landing = TestBackend.nextStarted(home);
        AuthenticationPageActivity page = Robolectric.buildActivity(AuthenticationPageActivity.class, landing).setup().get();
        assertTrue(TestBackend.waitFor(() -> HomeTest.findCard(page, R.id.menu_card_title, "Sign in") != null));
        HomeTest.findCard(page, R.id.menu_card_title, "Sign in").performClick();
        Intent link = TestBackend.nextStarted(page);
        ResolveInfo match = page.getPackageManager().resolveActivity(link, 0);
        assertEquals(AuthenticationFragmentActivity.class.getName(), match.activityInfo.name);
        return Robolectric.buildActivity(AuthenticationFragmentActivity.class, link).setup().get();
    }

    public static AuthenticationFragmentActivity signIn(String email, String password) throws Exception {
        AuthenticationFragmentActivity signIn = openSignIn();
        ((EditText) signIn.findViewById(R.id.signInEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.signInPassword)).setText(password);
        signIn.findViewById(R.id.signInButton).performClick();
        TestBackend.waitFor(signIn::isFinishing);
        return signIn;
    }

    @Test
    public void knownUserReachesSignedInHome() throws Exception {
        assertTrue(signIn("pat.lee@example.com", "hvac-2026").isFinishing());
        RelayState session = ServiceLocator.get(RelayState.class);
        assertTrue(session.isLoggedIn());
        HomePageActivity home = HomeTest.openHome();
        TextView avatar = HomeTest.findCard(home, R.id.avatar, null).findViewById(R.id.avatar);
        assertEquals("PL", avatar.getText().toString());
        assertNull(HomeTest.findCard(home, R.id.guest_card_sign_in, null));
        assertEquals("500100", session.getAccountNumber());
    }

    @Test
    public void wrongPasswordLeavesTheFailureTextAndNoSession() throws Exception {
        AuthenticationFragmentActivity signIn = signIn("pat.lee@example.com", "wrong");
        assertTrue(signIn.isFinishing());
        assertFalse(ServiceLocator.get(RelayState.class).isLoggedIn());
        assertEquals(signIn.getString(R.string.greeting_sign_in_failure),
                com.es.CEdev.utils.AppServices.getInstance().getAppState(signIn).takePendingMessage());
    }

    @Test
    public void signOutCardEndsTheSessionAndHomeShowsTheGuestCard() throws Exception {
        signIn("pat.lee@example.com", "hvac-2026");
        HomePageActivity home = HomeTest.openHome();
        app.contractor.web.NavigationHelper.openAccount(home);
        Intent landing = TestBackend.nextStarted(home);
        AuthenticationPageActivity page = Robolectric.buildActivity(AuthenticationPageActivity.class, landing).setup().get();
        assertTrue(TestBackend.waitFor(() -> HomeTest.findCard(page, R.id.menu_card_title, "Sign out") != null));
        HomeTest.findCard(page, R.id.menu_card_title, "Sign out").performClick();
        assertTrue(TestBackend.waitFor(() -> !ServiceLocator.get(RelayState.class).isLoggedIn()));
        HomePageActivity guest = HomeTest.openHome();
        assertNotNull(HomeTest.findCard(guest, R.id.guest_card_sign_in, null));
        assertEquals("", ((TextView) HomeTest.findCard(guest, R.id.avatar, null).findViewById(R.id.avatar)).getText().toString());
    }

    @Test
    public void switchAccountSelectsTheOtherAccount() throws Exception {
        signIn("pat.lee@example.com", "hvac-2026");
        HomePageActivity home = HomeTest.openHome();
        HomeTest.findCard(home, R.id.actionContainer, null).findViewById(R.id.actionContainer).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker.getListView()).performItemClick(1);
        assertEquals("500200", ServiceLocator.get(RelayState.class).getAccountNumber());
    }
}
