/*
 * Robolectric tests of the warranty lookup against a back end the class starts once on a free
 * port. Each test reaches the screen through the warranty landing's lookup card, fills the serial
 * and last-name fields and taps search. It then polls with TestBackend.waitFor, which runs the
 * main looper for up to about 6 s, until the result views appear. Expected names, dates and counts
 * are whatever the back end serves for each serial.
 */
package com.dallaria.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.TestBackend;
import com.es.CEdev.R;
import com.selveno.presentation.activity.ScannerActivity;
import com.selveno.presentation.activity.landingpage.WarrantyPageActivity;
import landing.LandingType;
import warranty.model.ClaimRequest;

/** Warranty lookup, opened from the warranty landing's lookup card. */
@RunWith(RobolectricTestRunner.class)
public class WarrantyTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 picks any free port; start also sets the system properties the app reads for its
        // back-end address, so it must run before any activity is built.
        TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        // Stops the back end and clears those properties after the last test.
        TestBackend.stop();
    }

    /** The landing as the drawer opens it; its lookup card starts the search screen. */
    private static WarrantyFragmentActivity openLookup() throws InterruptedException {
        Bundle bundle = new Bundle();
        // The landing reads its type from a Serializable inside the bundle stored under bundleKey.
        bundle.putSerializable("landingTypeKey", LandingType.WARRANTY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarrantyPageActivity.class)
                .putExtra("bundleKey", bundle);
        WarrantyPageActivity landing = Robolectric.buildActivity(WarrantyPageActivity.class, intent).setup().get();
        // More than one child in the recycler view means the cards have loaded; the wait's result
        // is not checked, so a slow load fails at the click below instead.
        TestBackend.waitFor(() -> landing.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) landing.findViewById(R.id.recycler_view)).getChildCount() > 1);
        // findViewById returns the first rowContainer in the hierarchy, which is taken to be the
        // lookup card.
        landing.findViewById(R.id.rowContainer).performClick();
        Intent next = TestBackend.nextStarted(landing);
        assertEquals(WarrantyFragmentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WarrantyFragmentActivity.class, next).setup().get();
    }

    /**
     * Both fields are set before the click, so the search reads serial and last name together; an
     * empty last name is passed as the empty string.
     */
    private static void search(WarrantyFragmentActivity activity, String serial, String lastName) {
        ((TextView) activity.findViewById(R.id.searchInput)).setText(serial);
        ((TextView) activity.findViewById(R.id.lastNameInput)).setText(lastName);
        activity.findViewById(R.id.searchButton).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void knownSerialShowsCoverageServiceHistoryAndContracts() throws Exception {
        WarrantyFragmentActivity activity = openLookup();
        search(activity, "W1234567", "");
        // The wait's result is asserted, so a search that shows no owner name within about 6 s
        // fails here.
        assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.ownerName) != null));
        assertEquals("Dana Ortega", text(activity, R.id.ownerName));
        assertEquals("05/14/2021", text(activity, R.id.installDate));
        View all = activity.findViewById(R.id.allCoverageContainer);
        assertTrue(all.isShown());
        assertEquals("Compressor", text(((ViewGroup) all.findViewById(R.id.sectionContent)).getChildAt(1), R.id.coverageDescription));
        View history = activity.findViewById(R.id.serviceHistoryEntry);
        assertEquals("2", text(history, R.id.entryCount));

        history.performClick();
        // The same fragment tag is looked up for the service-history detail and, later, for the
        // contracts detail.
        String tag = "EntitlementResultsServiceHistoryDetailFragment";
        assertTrue(TestBackend.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null));
        ListView list = activity.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.section_detail_list);
        // Two claims, matching the entry count of 2 checked above.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("C-5187", ((ClaimRequest) list.getAdapter().getItem(1)).claimNumber);

        // Back leaves the history detail; the wait below confirms the contracts entry is reachable
        // again.
        activity.onBackPressed();
        assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.serviceContractsEntry) != null));
        activity.findViewById(R.id.serviceContractsEntry).performClick();
        // Waits for the plan name view as well as the tag, since the tag by itself does not tell
        // the history detail from the contracts detail.
        assertTrue(TestBackend.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.findViewById(R.id.contract_plan_name) != null));
        assertEquals("Comfort care 5 years", text(activity.getSupportFragmentManager().findFragmentByTag(tag).getView(),
                R.id.contract_plan_name));
    }

    @Test
    public void unknownSerialShowsNotFound() throws Exception {
        WarrantyFragmentActivity activity = openLookup();
        search(activity, "X0000000", "");
        // isShown is true only when the panel and all its ancestors are visible, so a hidden panel
        // does not pass.
        assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.resultPanel).isShown()));
        assertEquals(activity.getString(R.string.NOT_FOUND), text(activity, R.id.resultTitle));
    }

    @Test
    public void lastNameOfAnotherOwnerShowsTheBanner() throws Exception {
        WarrantyFragmentActivity activity = openLookup();
        search(activity, "W1234567", "Smith");
        assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.statusBanner) != null));
        assertEquals(activity.getString(R.string.statusBannerOtherUser),
                text(activity.findViewById(R.id.statusBanner), R.id.bannerMessage));
    }

    /** A serial number of several units: the server lists their models, and the pick is searched. */
    @Test
    public void serialOfSeveralUnitsAsksForTheModel() throws Exception {
        WarrantyFragmentActivity activity = openLookup();
        search(activity, "W2468100", "");
        // Polls until the most recent dialog is a showing AlertDialog with a list, which is how
        // the model choice is offered.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null));
        ListView models = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("NC-58FU110", models.getAdapter().getItem(1).toString());
        // Clicks position 1 with id 1 and no row view, the same entry whose text was checked
        // above.
        models.performItemClick(null, 1, 1);
        assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.ownerName) != null));
        assertEquals("Kim Novak", text(activity, R.id.ownerName));
    }

    /** A past search is offered under the serial field; a tap fills in its serial and last name. */
    @Test
    public void historyEntryRefillsSerialAndLastName() throws Exception {
        // This first search, with a last name, goes into the search history that the second lookup
        // screen reads.
        WarrantyFragmentActivity first = openLookup();
        search(first, "W1234567", "Ortega");
        assertTrue(TestBackend.waitFor(() -> first.findViewById(R.id.ownerName) != null));
        WarrantyFragmentActivity activity = openLookup();
        ListAdapter history = ((AutoCompleteTextView) activity.findViewById(R.id.searchInput)).getAdapter();
        assertEquals("W1234567", history.getItem(0));
        // getView builds the history row with a throwaway parent, and the click goes to its text
        // view, which fills both fields.
        history.getView(0, null, new FrameLayout(activity)).findViewById(R.id.historyItemText).performClick();
        assertEquals("W1234567", text(activity, R.id.searchInput));
        assertEquals("Ortega", text(activity, R.id.lastNameInput));
    }

    /** The camera button opens the scanner; the code it reads fills the serial field. */
    @Test
    public void scannedCodeFillsTheSerial() throws Exception {
        // Granted before the screen opens, so the tap below can start the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WarrantyFragmentActivity activity = openLookup();
        activity.findViewById(R.id.cameraButton).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // Delivers an OK result carrying the code under text_result, as the scanner would.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("text_result", "W1234567"));
        // Runs the main looper for about 100 ms so the result is handled before the fields are
        // read.
        TestBackend.settle(100);
        assertEquals("W1234567", text(activity, R.id.searchInput));
        // The search button is enabled once the serial is filled, even with the last name left
        // empty.
        assertTrue(activity.findViewById(R.id.searchButton).isEnabled());
    }
}
