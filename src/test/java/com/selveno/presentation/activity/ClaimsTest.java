/*
 * Exercises the warranty claim screens end to end against a test backend, after installing a
 * device key store and signing in before each test. Screens are reached as a user reaches them:
 * the claims landing is built, a tile or the count row is tapped, and the next started intent
 * builds the ClaimsFragmentActivity. Form fields are found by walking the view tree for a label's
 * text and stepping to its container, and ViewPager tabs are switched with the main looper idled
 * so the page's views exist. Results are checked in the views and dialogs, in ClaimRepository's
 * local claims and subjects, and in the backend's stored claims array.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.contractor.ClaimRepository;
import app.contractor.web.Utility;
import app.locator.ServiceLocator;

import backend.StandInBackend;
import backend.TestBackend;
import com.es.CEdev.R;
import com.google.gson.JsonObject;
import com.selveno.presentation.activity.landingpage.ClaimsPageActivity;
import com.selveno.presentation.activity.landingpage.SignInTest;
import landing.LandingType;
import preferences.AppPreferences;
import runner.DeviceKeyStore;
import types.AliasKey;

/** Warranty claims, from the claims landing's tiles. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsTest {

    /**
     * Shared by the class so tests can count and read the claims the app sent to the backend.
     */
    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started before any test so the sign-in in signedIn() and every claims screen have a
        // backend to call.
        backend = TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Before
    public void signedIn() throws Exception {
        // The key store is installed before signing in, since sign-in and stored portal
        // credentials go through it.
        DeviceKeyStore.install();
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
    }

    /**
     * Controller of the activity most recently built by openTile, kept so a test can drive that
     * form's lifecycle to destroy; startedClaim() also sets it, through openTile.
     */
    private static ActivityController<ClaimsFragmentActivity> lastOpened;

    /** The claims landing as the warranty landing's claims card opens it; a tile's screen. */
    private static ClaimsFragmentActivity openTile(String title) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.CLAIMS);
        // The landing type travels inside a nested bundle under "bundleKey", the way the landing
        // activity reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClaimsPageActivity.class)
                .putExtra("bundleKey", bundle);
        ClaimsPageActivity landing = Robolectric.buildActivity(ClaimsPageActivity.class, intent).setup().get();
        // More than one child means the tiles have been laid out, not just the list created.
        TestBackend.waitFor(() -> landing.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) landing.findViewById(R.id.recycler_view)).getChildCount() > 1);
        View tile = labelled(landing.findViewById(R.id.recycler_view), R.id.rowSubtitle, title);
        // The subtitle text is only the label; the click is made on its enclosing rowContainer, so
        // the walk climbs parents to that id.
        while (tile.getId() != R.id.rowContainer) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        // The tile starts the next screen by intent; the test builds that activity from the intent
        // itself, since Robolectric does not launch it.
        Intent next = TestBackend.nextStarted(landing);
        lastOpened = Robolectric.buildActivity(ClaimsFragmentActivity.class, next).setup();
        return lastOpened.get();
    }

    /** Saves the claims portal's credentials on the settings screen. */
    private static ClaimsFragmentActivity savePortalCredentials(String password) throws InterruptedException {
        // The settings screen is the tile titled with claimSettingsTitle.
        ClaimsFragmentActivity settings = openTile(RuntimeEnvironment.getApplication().getString(R.string.claimSettingsTitle));
        ((EditText) settings.findViewById(R.id.field_one_input)).setText("SB-4410");
        ((EditText) settings.findViewById(R.id.field_two_input)).setText("Lee Heating and Air");
        ((EditText) settings.findViewById(R.id.password_input)).setText(password);
        ((EditText) settings.findViewById(R.id.token_input)).setText("pat.lee@example.com");
        settings.findViewById(R.id.submit_button).performClick();
        // The credentials are checked by the backend, so the test waits for that answer before
        // reading the screen.
        TestBackend.settle(1500);
        return settings;
    }

    /** The text box of the form field with this label. */
    private static EditText field(Activity activity, String label) {
        // Assumes each form row holds its label and input under one grandparent, so stepping up
        // two parents from the label reaches the row that holds form_input.
        View form = labelled(activity.findViewById(R.id.VIEW_PAGER), R.id.form_label, label);
        return (EditText) ((View) form.getParent().getParent()).findViewById(R.id.form_input);
    }

    private static Spinner dropdown(Activity activity, String title) {
        View form = labelled(activity.findViewById(R.id.VIEW_PAGER), R.id.dropdown_title, title);
        // Same two-parent step as field(), from the dropdown's title to its spinner.
        return ((View) form.getParent().getParent()).findViewById(R.id.dropdown_spinner);
    }

    /**
     * Depth-first search from root for the first view with this id whose text equals the given
     * text, checking a view before its children and children in order; returns null when none
     * matches. A view with the id is cast to TextView, so the id must belong to a text view.
     */
    private static View labelled(View root, int id, String text) {
        if (root.getId() == id && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = labelled(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tab(ClaimsFragmentActivity form, int page) {
        ((ViewPager) form.findViewById(R.id.VIEW_PAGER)).setCurrentItem(page);
        // Switching pages creates the new page's views only after the main looper runs, so lookups
        // on that tab would otherwise find nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filledClaimIsSubmittedAndApproved() throws Exception {
        // Submitting needs stored portal credentials, so they are saved before the claim is
        // started.
        savePortalCredentials("portal-2026");
        ClaimsFragmentActivity form = startedClaim();
        field(form, "Service explanation").setText("Outdoor fan motor seized, replaced the motor");

        tab(form, 1);
        // Customer fields on tab 1 are expected to be already filled in for the entered serial
        // number.
        assertEquals("Ortega", field(form, "Last name").getText().toString());
        assertEquals("Springfield", field(form, "City").getText().toString());
        dropdown(form, "Application type").setSelection(1);

        tab(form, 2);
        form.findViewById(R.id.claim_parts_add).performClick();
        ((EditText) form.findViewById(R.id.claim_part_failed_mpn)).setText("HC39GE237");
        ((EditText) form.findViewById(R.id.claim_part_failed_qty)).setText("1");
        ((EditText) form.findViewById(R.id.claim_part_replacement_mpn)).setText("HC39GE238");
        ((EditText) form.findViewById(R.id.claim_part_replacement_qty)).setText("1");

        tab(form, 3);
        Spinner codes = dropdown(form, "Causal part defect code");
        // The defect codes load asynchronously; three entries means they have arrived, and index 1
        // is then picked.
        assertTrue(TestBackend.waitFor(() -> codes.getCount() == 3));
        codes.setSelection(1);
        field(form, "Labor hours").setText("2");
        // Idling lets the selection and labor hours reach the form's listeners before Save reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();

        form.findViewById(R.id.SAVE_BUTTON).performClick();
        // The submit result is shown in a dialog fragment with this tag, whose STATUS_TEXT must
        // read "Approved".
        assertTrue(TestBackend.waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("SUBMIT_ERROR_DIALOG_TAG") != null));
        View result = ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("SUBMIT_ERROR_DIALOG_TAG")).getDialog()
                .findViewById(R.id.STATUS_TEXT);
        assertEquals("Approved", ((TextView) result).getText().toString());
    }

    /** The latest dialog, once it shows. */
    private static AlertDialog dialog() throws InterruptedException {
        // The wait's result is not checked here, so a caller gets whatever dialog is latest when
        // the wait ends.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static int storedClaims() {
        // Counts the claims array in the backend's data, so a test can compare before and after a
        // save.
        return backend.data().getAsJsonArray("claims").size();
    }

    /** The My claims list, as the claims landing's count row opens it. */
    private static RecyclerView myClaims() throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.CLAIMS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClaimsPageActivity.class)
                .putExtra("bundleKey", bundle);
        ClaimsPageActivity landing = Robolectric.buildActivity(ClaimsPageActivity.class, intent).setup().get();
        // The count text is treated as filled in once it contains a space; only then is the count
        // row tapped.
        TestBackend.waitFor(() -> landing.findViewById(R.id.viewClaimsContainer) != null
                && ((TextView) landing.findViewById(R.id.claimsCount)).getText().toString().contains(" "));
        landing.findViewById(R.id.viewClaimsContainer).performClick();
        // The count row starts the My claims screen by intent, built here like a tile's screen.
        ClaimsFragmentActivity list = Robolectric.buildActivity(ClaimsFragmentActivity.class, TestBackend.nextStarted(landing)).setup().get();
        TestBackend.waitFor(() -> list.findViewById(R.id.claimsList) != null
                && ((RecyclerView) list.findViewById(R.id.claimsList)).getAdapter() != null);
        return list.findViewById(R.id.claimsList);
    }

    /** Starts a claim and enters serial W1234567; the model number is looked up from it. */
    private ClaimsFragmentActivity startedClaim() throws Exception {
        ClaimsFragmentActivity form = openTile(RuntimeEnvironment.getApplication().getString(R.string.startClaimTitle));
        // Lets the new form finish loading before its serial field is looked up.
        TestBackend.settle(500);
        EditText serial = field(form, "Serial number");
        serial.setText("W1234567");
        // The lookup runs when the serial field loses focus, so the focus listener is called with
        // hasFocus false to act as if the user moved on.
        serial.getOnFocusChangeListener().onFocusChange(serial, false);
        // The model number must be filled from the serial before the form is handed back.
        assertTrue(TestBackend.waitFor(() -> "NC-24AC636".equals(field(form, "Model number").getText().toString())));
        return form;
    }

    /** Taps the list row that holds the view. */
    private static void tapRow(View inRow) {
        // Climbs from the view to the nearest clickable ancestor, which is taken to be the row
        // itself.
        while (!inRow.isClickable()) {
            inRow = (View) inRow.getParent();
        }
        inRow.performClick();
    }

    /** Leaves the form with Save, then reopens the claim with this last name from My claims. */
    private static ClaimsFragmentActivity savedAndReopened(ClaimsFragmentActivity form, String lastName) throws InterruptedException {
        form.onBackPressed();
        // The positive button of the leave dialog is Save.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestBackend.waitFor(form::isFinishing));
        RecyclerView list = myClaims();
        assertTrue(TestBackend.waitFor(() -> labelled(list, R.id.claim_title, lastName) != null));
        tapRow(labelled(list, R.id.claim_title, lastName));
        // The tapped claim opens in the activity that hosts the list, so that activity is returned
        // as the claim's form.
        return (ClaimsFragmentActivity) list.getContext();
    }

    /** Leaving a claim with edits asks to save; Save keeps it, and My claims lists it. */
    @Test
    public void savedClaimIsListedInMyClaims() throws Exception {
        ClaimsFragmentActivity form = startedClaim();
        int before = storedClaims();
        form.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestBackend.waitFor(form::isFinishing));
        // Exactly one more stored claim shows the save reached the backend once.
        assertEquals(before + 1, storedClaims());

        RecyclerView list = myClaims();
        assertTrue(TestBackend.waitFor(() -> labelled(list, R.id.claim_title, "Ortega") != null));
    }

    /** Discard puts the device's copy of a claim back as it was saved; a new claim does not keep its discarded serial number. */
    @Test
    public void discardedEditsAreNotStored() throws Exception {
        ClaimRepository claims = ServiceLocator.get(ClaimRepository.class);
        ClaimsFragmentActivity form = startedClaim();
        field(form, "Service explanation").setText("Replaced the motor");
        ClaimsFragmentActivity claim = savedAndReopened(form, "Ortega");
        assertTrue(TestBackend.waitFor(() -> claim.findViewById(R.id.VIEW_PAGER) != null
                && labelled(claim.findViewById(R.id.VIEW_PAGER), R.id.form_label, "Service explanation") != null));
        field(claim, "Service explanation").setText("Changed my mind");
        claim.onBackPressed();
        // The negative button of the leave dialog is Discard.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first local claim is the one saved above, and its explanation must be back to the
        // saved text, not the discarded edit.
        assertEquals("Replaced the motor", claims.getLocalClaims().get(0).serviceDetails.serviceExplanation);

        ClaimsFragmentActivity fresh = startedClaim();
        fresh.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the new claim is discarded, the first local claim's serial number must be empty
        // instead of W1234567.
        assertEquals("", claims.getLocalClaims().get(0).unitDetails.serialNumber);
    }

    /** Saving a claim without its serial number says so and sends nothing. */
    @Test
    public void claimWithoutSerialIsNotSaved() throws Exception {
        // The start-claim tile is opened directly, skipping startedClaim(), so no serial number is
        // entered.
        ClaimsFragmentActivity form = openTile(RuntimeEnvironment.getApplication().getString(R.string.startClaimTitle));
        field(form, "Service explanation").setText("Outdoor fan motor seized, replaced the motor");
        int before = storedClaims();
        form.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && form.getString(R.string.SERIAL_NUM_REQUIRED).equals(message((AlertDialog) ShadowDialog.getLatestDialog()))));
        // Waits a while after the error so any claim that was sent would already show in the
        // count.
        TestBackend.settle(500);
        assertEquals(before, storedClaims());
        // The form stays open so the user can add the serial number.
        assertTrue(!form.isFinishing());
    }

    /** A transfer code brings in the claim it names, opened in the form; sent, it keeps its ZIP code and country. */
    @Test
    public void transferCodeLoadsTheClaim() throws Exception {
        // Loading a claim by transfer code needs stored portal credentials.
        savePortalCredentials("portal-2026");
        ClaimsFragmentActivity retrieve = openTile(RuntimeEnvironment.getApplication().getString(R.string.importClaimTitle));
        ((EditText) retrieve.findViewById(R.id.claim_number_field)).setText("TX-8K2P");
        retrieve.findViewById(R.id.search_button).performClick();
        // The form is ready once its view pager holds the Serial number field.
        assertTrue(TestBackend.waitFor(() -> retrieve.findViewById(R.id.VIEW_PAGER) != null
                && labelled(retrieve.findViewById(R.id.VIEW_PAGER), R.id.form_label, "Serial number") != null));
        assertEquals("W2468100", field(retrieve, "Serial number").getText().toString());
        tab(retrieve, 1);
        assertEquals("Novak", field(retrieve, "Last name").getText().toString());
        assertEquals("62704", field(retrieve, "ZIP code").getText().toString());

        int before = storedClaims();
        retrieve.findViewById(R.id.SAVE_BUTTON).performClick();
        // Save sends the loaded claim; exactly one more stored claim is expected.
        assertTrue(TestBackend.waitFor(() -> storedClaims() == before + 1));
        // The new claim is appended, so index before (the old count) is the one just sent.
        JsonObject address = backend.data().getAsJsonArray("claims").get(before).getAsJsonObject()
                .getAsJsonObject("customer_details").getAsJsonObject("address");
        assertEquals("US", address.get("country").getAsString());
        assertEquals("62704", address.get("postcode").getAsString());
    }

    /** Settings: the portal's credentials are saved (the form locks) and cleared again. */
    @Test
    public void portalCredentialsAreSavedAndCleared() throws Exception {
        ClaimsFragmentActivity settings = savePortalCredentials("portal-2026");
        Button button = settings.findViewById(R.id.submit_button);
        // After a successful save the button turns into the clear button, and the repository
        // reports authentication.
        assertEquals(settings.getString(R.string.clear_credentials), button.getText().toString());
        assertTrue(ServiceLocator.get(ClaimRepository.class).isAuthenticated());
        button.performClick();
        // Clearing takes effect at once, with no wait, on both the button text and the repository.
        assertEquals(settings.getString(R.string.save_credentials), button.getText().toString());
        assertTrue(!ServiceLocator.get(ClaimRepository.class).isAuthenticated());
    }

    /**
     * Wrong portal credentials are refused on the settings screen; a stored token the portal no
     * longer takes gets the access-error dialog when a sent claim is opened from My claims.
     */
    @Test
    public void wrongCredentialsAreRefused() throws Exception {
        // The backend refuses this password, so the banner shows the save-failed text and the
        // repository is not authenticated.
        ClaimsFragmentActivity settings = savePortalCredentials("wrong-password");
        assertEquals(settings.getString(R.string.credentials_save_failed),
                ((TextView) settings.findViewById(R.id.banner_text)).getText().toString());
        assertTrue(!ServiceLocator.get(ClaimRepository.class).isAuthenticated());

        // Puts credentials straight into preferences, bypassing the settings screen; the token
        // value is Utility.decryptString of "sb-revoked" under the token alias.
        ServiceLocator.get(AppPreferences.class).saveServiceBenchCredentials(RuntimeEnvironment.getApplication(),
                "SB-4410", "Lee Heating and Air", Utility.decryptString("portal-2026", AliasKey.ALIAS_SERVICE_BENCH_PASSWORD),
                "pat.lee@example.com", false, Utility.decryptString("sb-revoked", AliasKey.ALIAS_SERVICE_BENCH_TOKEN));
        RecyclerView list = myClaims();
        // C-5230 is a sent claim listed from the backend; opening it has to use the stored token.
        assertTrue(TestBackend.waitFor(() -> labelled(list, R.id.claim_number, "No. C-5230") != null));
        tapRow(labelled(list, R.id.claim_number, "No. C-5230"));
        AlertDialog refused = dialog();
        // The dialog's title is read through the appcompat alertTitle view and must be the
        // access-error title.
        assertEquals(settings.getString(R.string.accessErrorTitle),
                ((TextView) refused.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /** A claim deleted from My claims stays gone when the search text is typed and cleared. */
    @Test
    public void deletedClaimStaysGoneAfterSearching() throws Exception {
        ClaimsFragmentActivity form = startedClaim();
        form.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestBackend.waitFor(form::isFinishing));

        RecyclerView list = myClaims();
        // Waits until loading has finished and the adapter has no pending updates, so the row
        // count read next is settled.
        assertTrue(TestBackend.waitFor(() -> !ServiceLocator.get(ClaimRepository.class).isClaimsLoading()
                && !list.hasPendingAdapterUpdates() && labelled(list, R.id.claim_title, "Ortega") != null));
        int rows = list.getAdapter().getItemCount();
        View row = labelled(list, R.id.claim_title, "Ortega");
        // Climbs from the title to the row that contains the delete button.
        while (row.findViewById(R.id.claim_delete_button) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.claim_delete_button).performClick();
        // The row is removed from the adapter at once, with no wait.
        assertEquals(rows - 1, list.getAdapter().getItemCount());
        EditText search = list.getRootView().findViewById(R.id.claimsSearchInput);
        search.setText("Ort");
        // Each settle gives the search filter time to run before the count is read.
        TestBackend.settle(500);
        search.setText("");
        TestBackend.settle(500);
        assertEquals(rows - 1, list.getAdapter().getItemCount());
    }

    /** Two transfer codes that are not found, then a right one: the claim opens once, not once per search. */
    @Test
    public void claimFoundAfterNotFoundOpensOnce() throws Exception {
        savePortalCredentials("portal-2026");
        ClaimsFragmentActivity retrieve = openTile(RuntimeEnvironment.getApplication().getString(R.string.importClaimTitle));
        EditText code = retrieve.findViewById(R.id.claim_number_field);
        for (String wrong : new String[] {"TX-0000", "TX-1111"}) {
            code.setText(wrong);
            retrieve.findViewById(R.id.search_button).performClick();
            // Each wrong code must show the not-found banner with the claim_not_found text.
            assertTrue(TestBackend.waitFor(() -> retrieve.findViewById(R.id.message_banner).getVisibility() == View.VISIBLE
                    && retrieve.getString(R.string.claim_not_found).equals(((TextView) retrieve.findViewById(R.id.message_text)).getText().toString())));
            // The banner is closed after each wrong code, so the next search's wait checks the
            // banner shown for that search.
            retrieve.findViewById(R.id.banner_close_button).performClick();
        }
        code.setText("TX-8K2P");
        retrieve.findViewById(R.id.search_button).performClick();
        assertTrue(TestBackend.waitFor(() -> retrieve.findViewById(R.id.VIEW_PAGER) != null
                && labelled(retrieve.findViewById(R.id.VIEW_PAGER), R.id.form_label, "Serial number") != null));
        // Waits so any extra opening of the claim, one per earlier search, would have time to
        // land.
        TestBackend.settle(500);
        // Exactly one back stack entry means the claim's form was opened once.
        assertEquals(1, retrieve.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** A closed form's repair tab no longer listens for defect codes loaded later. */
    @Test
    public void closedFormLeavesNoDefectCodeListeners() throws Exception {
        ClaimsFragmentActivity form = startedClaim();
        tab(form, 3);
        ClaimRepository claims = ServiceLocator.get(ClaimRepository.class);
        // Opening the repair tab subscribes it to the defect codes.
        assertTrue(claims.defectCodesSubject.hasObservers());
        // lastOpened is the form built by startedClaim(), so destroying it closes the form under
        // test.
        lastOpened.pause().stop().destroy();
        // Neither the defect codes subject nor its error subject may keep an observer after the
        // form is destroyed.
        assertFalse(claims.defectCodesSubject.hasObservers() || claims.defectCodesErrorSubject.hasObservers());
    }

    /** A saved unit-exchange claim, reopened from My claims, still shows its defect code on the repair tab. */
    @Test
    public void unitExchangeClaimKeepsItsSavedDefectCode() throws Exception {
        ClaimsFragmentActivity form = startedClaim();
        // Warranty type index 5 changes the defect codes offered, which then number two instead of
        // three.
        dropdown(form, "Warranty type").setSelection(5);
        tab(form, 1);
        field(form, "Last name").setText("Unitas");
        tab(form, 2);
        form.findViewById(R.id.claim_parts_add).performClick();
        ((EditText) form.findViewById(R.id.claim_part_failed_mpn)).setText("HC39GE237");
        ((EditText) form.findViewById(R.id.claim_part_replacement_mpn)).setText("HC39GE238");
        tab(form, 3);
        Spinner codes = dropdown(form, "Causal part defect code");
        // Two codes mean the list for this warranty type has loaded; index 1 is then chosen.
        assertTrue(TestBackend.waitFor(() -> codes.getCount() == 2));
        codes.setSelection(1);
        // Idling lets the selection reach the form before it is saved.
        shadowOf(Looper.getMainLooper()).idle();
        ClaimsFragmentActivity claim = savedAndReopened(form, "Unitas");
        assertTrue(TestBackend.waitFor(() -> claim.findViewById(R.id.VIEW_PAGER) != null));
        tab(claim, 3);
        Spinner saved = dropdown(claim, "Causal part defect code");
        assertTrue(TestBackend.waitFor(() -> saved.getCount() == 2));
        // The reopened form must preselect the saved code rather than the spinner's first entry.
        assertEquals("U01 | Unit exchanged", saved.getSelectedItem());
    }
}
