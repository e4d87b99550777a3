/*
 * Tests the signed-in scan-and-stock flow against the back end's stored lists, with branch 101
 * saved before each test. listIntent signs in, opens home and taps the named row on the
 * stock-lists card, and openList builds that list and waits for its items. scan taps the scan
 * button, builds the scanner, feeds it a code and builds the confirmation the scanner starts.
 * countAndConfirm types a count, confirms, and then passes the results back by hand through the
 * shadows before resuming the list. The asserts compare screens with the back end's stored items
 * and jobs.
 */
package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selveno.presentation.activity.ScanAndStockFragmentActivity;
import com.selveno.presentation.activity.ScannerActivity;
import com.selveno.presentation.activity.TruckListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.locator.ServiceLocator;
import backend.SignedInTestBase;
import backend.TestBackend;
import preferences.AppPreferences;
import runner.StartRunnerSession;

/** Scan and stock, signed in: a stock list from home's card, items scanned and counted, the list submitted. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndStockTest extends SignedInTestBase {

    @Before
    public void atBranch101() {
        // Runs before each test, saving branch 101 with its country and coordinates as the user's
        // branch.
        ServiceLocator.get(AppPreferences.class).saveMyBranchLocation(RuntimeEnvironment.getApplication(), "101", "US", 39.799, -89.644);
    }

    /** Home's stock-lists card: a tap on the list's name opens its scan-and-stock list, once loaded. */
    private static ActivityController<ScanAndStockFragmentActivity> openList(String name) throws Exception {
        // setup() takes the list through its start-up steps to resumed; the controller is returned
        // so scan and countAndConfirm can pause and restart it.
        ActivityController<ScanAndStockFragmentActivity> list = Robolectric.buildActivity(ScanAndStockFragmentActivity.class, listIntent(name)).setup();
        RecyclerView items = list.get().findViewById(R.id.fragment_scan_list_items_list_view);
        // More than one child is taken as the items having loaded.
        assertTrue(TestBackend.waitFor(() -> items.getAdapter() != null && items.getChildCount() > 1));
        return list;
    }

    /** Home's stock-lists card: the scan-and-stock intent a tap on the list's name starts. */
    private static Intent listIntent(String name) throws Exception {
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        HomePageActivity home = HomeTest.openHome();
        View card = HomeTest.findCard(home, R.id.stockListTitle, null);
        ViewGroup rows = card.findViewById(R.id.stockListContainer);
        assertTrue(TestBackend.waitFor(() -> rows.getChildCount() > 0));
        View row = null;
        // Every row is checked with no break, so if two rows share the name the last one is
        // tapped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.rowName)).getText())) {
                row = rows.getChildAt(i);
            }
        }
        row.findViewById(R.id.rowNameLayout).performClick();
        Intent intent = TestBackend.nextStarted(home);
        assertEquals(ScanAndStockFragmentActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A code read by the scanner that the list's scan button opens, and the confirmation the scanner starts for it. */
    private static final class Scan {
        /**
         * The two intents are kept because receiveResult must be given the same intent that
         * started the activity whose result it delivers.
         */
        Intent toScanner;
        ScannerActivity scanner;
        Intent toConfirm;
        Activity confirm;
    }

    private static Scan scan(ActivityController<ScanAndStockFragmentActivity> list, String code) throws Exception {
        Scan scan = new Scan();
        list.get().findViewById(R.id.scan_list_header_scan_button).performClick();
        scan.toScanner = TestBackend.nextStarted(list.get());
        assertEquals(ScannerActivity.class.getName(), scan.toScanner.getComponent().getClassName());
        // The list is paused and stopped as it would be behind the scanner; countAndConfirm
        // restarts it later.
        list.pause().stop();
        scan.scanner = Robolectric.buildActivity(ScannerActivity.class, scan.toScanner).setup().get();
        // StartRunnerSession.scan returns whether the scanner took the code, which the test
        // asserts.
        assertTrue(StartRunnerSession.scan(scan.scanner, code));
        scan.toConfirm = TestBackend.nextStarted(scan.scanner);
        // The confirmation is another ScanAndStockFragmentActivity, built from the intent the
        // scanner started.
        scan.confirm = Robolectric.buildActivity(ScanAndStockFragmentActivity.class, scan.toConfirm).setup().get();
        return scan;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Looks up a list's items under its id as a string key, then an item by numeric id; returns
     * null when none match.
     */
    private static JsonObject listItem(String listId, int id) {
        for (JsonElement e : backend.data().getAsJsonObject("stockListItems").getAsJsonArray(listId)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Counts the scanned item, confirms, and hands the confirmation's result back to the scanner and the list. */
    private static Intent countAndConfirm(ActivityController<ScanAndStockFragmentActivity> list, Scan scan, String count) throws Exception {
        ((EditText) scan.confirm.findViewById(R.id.units_input)).setText(count);
        scan.confirm.findViewById(R.id.confirm_button).performClick();
        assertTrue(TestBackend.waitFor(scan.confirm::isFinishing));
        Intent result = shadowOf(scan.confirm).getResultIntent();
        // Hands the confirmation's result to the scanner with code 4, the same code the
        // unknown-code test reads from a confirmation.
        shadowOf(scan.scanner).receiveResult(scan.toConfirm, 4, result);
        // The list gets a canceled result for the scanner it started, then restarts and resumes as
        // when coming back to the front.
        shadowOf(list.get()).receiveResult(scan.toScanner, Activity.RESULT_CANCELED, null);
        list.restart().resume();
        return result;
    }

    @Test
    public void scannedItemShowsItsDetailsAndIsCountedIntoTheList() throws Exception {
        ActivityController<ScanAndStockFragmentActivity> list = openList("Service van");
        Scan scan = scan(list, "077777771006");
        Activity confirm = scan.confirm;
        assertEquals("Dual run capacitor 45/5 MFD 440 V", text(confirm, R.id.description_text));
        assertEquals("Van bin C", text(confirm, R.id.location_text));
        assertEquals("6", text(confirm, R.id.max_text));
        assertEquals("2", text(confirm, R.id.on_hand_text));
        // The price fills in later than the other details, so it is waited for instead of read at
        // once.
        assertTrue(TestBackend.waitFor(() -> text(confirm, R.id.price_text).equals("$18.20")));
        // Counted 3 of a maximum of 6: 3 to order.
        Intent result = countAndConfirm(list, scan, "3");
        assertEquals("3 Run Capacitor 45/5 MFD added to the list", result.getStringExtra("message"));
        // Item 12 of list "1" is stored with quantity 3: the maximum of 6 less the 3 counted.
        assertEquals(3, listItem("1", 12).get("quantity").getAsInt());
        // The scanner shows the message from the result it was handed, checked with startsWith
        // because more text may follow it.
        assertTrue(text(scan.scanner, R.id.tv_error_message).startsWith("3 Run Capacitor 45/5 MFD added to the list"));
    }

    @Test
    public void unknownCodeIsRefusedWithItsMessage() throws Exception {
        ActivityController<ScanAndStockFragmentActivity> list = openList("Service van");
        Activity confirm = scan(list, "000000000000").confirm;
        assertTrue(TestBackend.waitFor(confirm::isFinishing));
        // A code the back end doesn't know finishes the confirmation with code 4 and the message
        // "Item not found".
        assertEquals(4, shadowOf(confirm).getResultCode());
        assertEquals("Item not found", shadowOf(confirm).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void submitSendsTheCountedItemsAndMarksTheListSubmitted() throws Exception {
        ActivityController<ScanAndStockFragmentActivity> list = openList("Service van");
        // Counted 4 filters of a maximum of 10: 6 to order, shown on the list once it comes back.
        countAndConfirm(list, scan(list, "AF16251"), "4");
        RecyclerView items = list.get().findViewById(R.id.fragment_scan_list_items_list_view);
        // The third laid-out row shows quantity 6: the maximum of 10 less the 4 counted.
        assertTrue(TestBackend.waitFor(() -> items.getChildCount() > 1
                && "6".contentEquals(((TextView) items.getChildAt(2).findViewById(R.id.scan_item_quantity)).getText())));
        list.get().findViewById(R.id.fragment_scan_list_items_submit_button).performClick();
        assertTrue(TestBackend.waitFor(() -> list.get().isFinishing()));
        JsonArray jobs = backend.data().getAsJsonArray("inventoryJobs");
        // The newest inventory job is the one the submit created, and it must be marked submitted.
        JsonObject job = jobs.get(jobs.size() - 1).getAsJsonObject();
        assertEquals("submitted", job.get("status").getAsString());
        JsonObject filters = null;
        for (JsonElement e : job.getAsJsonArray("items")) {
            // List item 11 is the filters line; its stored quantity must be the 6 to order.
            if (e.getAsJsonObject().get("list_item_id").getAsInt() == 11) {
                filters = e.getAsJsonObject();
            }
        }
        assertNotNull(filters);
        assertEquals(6, filters.get("quantity").getAsInt());
        assertEquals("Submitted", backend.data().getAsJsonArray("stockLists").get(0).getAsJsonObject().get("status_text").getAsString());
    }

    /** A list opened offline shows "Try again"; once that load succeeds the list shows and the message goes. */
    @Test
    public void retryAfterAFailedLoadShowsTheList() throws Exception {
        Intent intent = listIntent("Service van");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the list is built offline, so its load fails and the try-again
        // message shows.
        shadowOf(network).setActiveNetworkInfo(null);
        ScanAndStockFragmentActivity list = Robolectric.buildActivity(ScanAndStockFragmentActivity.class, intent).setup().get();
        RecyclerView items = list.findViewById(R.id.fragment_scan_list_items_list_view);
        View message = list.findViewById(R.id.include_message_layout);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(list.getString(R.string.try_again_button), text(list, R.id.message_button));

        shadowOf(network).setActiveNetworkInfo(connected);
        list.findViewById(R.id.message_button).performClick();
        // Once the adapter is set the list has loaded; it must then be visible and the message
        // gone.
        assertTrue(TestBackend.waitFor(() -> items.getAdapter() != null));
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(View.GONE, message.getVisibility());
    }

    /** An order list (the job list) with nothing to order: submit says so and can be tapped again. */
    @Test
    public void anEmptyOrdersSubmitIsEnabledAgain() throws Exception {
        // The job list has nothing to order. Submitting shows the empty-order toast, leaves the
        // button enabled and keeps the screen open.
        ActivityController<ScanAndStockFragmentActivity> list = openList("Job: Elm St. retrofit");
        View submit = list.get().findViewById(R.id.fragment_scan_list_items_submit_button);
        submit.performClick();
        assertTrue(TestBackend.waitFor(() -> "Your order is empty".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(submit.isEnabled());
        assertFalse(list.get().isFinishing());
    }

    /** The truck list's job form, as its job button opens it. */
    private static ScanAndStockFragmentActivity openJobForm() throws Exception {
        ActivityController<TruckListActivity> truck = TruckListTest.openTruckList();
        truck.get().findViewById(R.id.scan_truck_job_button).performClick();
        Intent toForm = TestBackend.nextStarted(truck.get());
        // The truck list is paused and stopped as it would be behind the form it opened.
        truck.pause().stop();
        return Robolectric.buildActivity(ScanAndStockFragmentActivity.class, toForm).setup().get();
    }

    /** The truck list's job form: notes typed and then cleared are saved as no notes. */
    @Test
    public void clearedNotesOfATruckJobAreSavedEmpty() throws Exception {
        ScanAndStockFragmentActivity form = openJobForm();
        ((EditText) form.findViewById(R.id.jobNameEditText)).setText("Pine Rd. heat pump");
        EditText notes = form.findViewById(R.id.notesEditText);
        // Typing notes and then clearing them tests a field edited back to empty, not one never
        // touched; the job must be stored with notes "".
        notes.setText("Gate code 4411");
        notes.setText("");
        form.findViewById(R.id.saveButton).performClick();
        // A started next screen is taken as the save having gone through.
        assertNotNull(TestBackend.nextStarted(form));
        JsonArray jobs = backend.data().getAsJsonArray("inventoryJobs");
        JsonObject job = jobs.get(jobs.size() - 1).getAsJsonObject();
        assertEquals("Pine Rd. heat pump", job.get("name").getAsString());
        assertEquals("", job.get("notes").getAsString());
    }

    /** A name typed and then cleared is no name: saving asks for one and stores no job. */
    @Test
    public void clearedNameOfATruckJobIsAskedFor() throws Exception {
        ScanAndStockFragmentActivity form = openJobForm();
        EditText name = form.findViewById(R.id.jobNameEditText);
        name.setText("Pine Rd. heat pump");
        name.setText("");
        // Counted before the save, so an unchanged count after it shows no job was stored.
        int jobs = backend.data().getAsJsonArray("inventoryJobs").size();
        form.findViewById(R.id.saveButton).performClick();
        // Gives the save time to raise the job-name-required dialog before it is checked.
        TestBackend.settle(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(form.getString(R.string.jobNameRequiredMessage),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(jobs, backend.data().getAsJsonArray("inventoryJobs").size());
    }
}
