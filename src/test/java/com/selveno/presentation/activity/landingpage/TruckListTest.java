/*
 * Drives the truck stock-list screens while signed in, and checks what each screen sends against
 * the backend's JSON data. It runs from home's stock-lists card through the truck list's usage and
 * warehouse tabs, and on to the request, manual pick, completed request, job scan and export
 * screens. The backend starts once, and a copy of its data is kept as seed. Before each test,
 * deviceKey drops keys that are not in the seed and puts back deep copies of the seeded values, so
 * every test starts from the same data. openHome signs in via SignInTest.signIn; openTruckList and
 * openRequest build on it, following each started intent into a new activity.
 */
package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selveno.presentation.activity.ScanAndStockFragmentActivity;
import com.selveno.presentation.activity.StockOrderHistoryDetailActivity;
import com.selveno.presentation.activity.TruckCompletedShoppingListActivity;
import com.selveno.presentation.activity.TruckListActivity;
import com.selveno.presentation.activity.TruckListRequestActivity;
import com.selveno.presentation.activity.TruckManualPickActivity;
import com.selveno.presentation.activity.TruckStockListExportActivity;

import java.time.LocalDate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;
import backend.TestBackend;
import runner.DeviceKeyStore;

/** Truck stock lists, signed in: a truck list from home's stock-lists card, its pending job's items requested. */
@RunWith(RobolectricTestRunner.class)
public class TruckListTest {

    private static StandInBackend backend;
    /**
     * A deep copy of the backend data taken at start, so later writes to the live data never reach
     * it.
     */
    private static JsonObject seed;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.start(0);
        seed = backend.data().deepCopy();
    }

    /** Each test starts from the seeded data. */
    @Before
    public void deviceKey() {
        DeviceKeyStore.install();
        // retainAll on the key set drops any top-level keys that tests added. The loop then
        // replaces each seeded key with a fresh deep copy, because JsonObject.add overwrites an
        // existing member. Copying again each time keeps the seed untouched by the next test's
        // writes.
        backend.data().keySet().retainAll(seed.keySet());
        seed.entrySet().forEach(e -> backend.data().add(e.getKey(), e.getValue().deepCopy()));
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Signed in, home with its stock-lists card's rows. */
    private static HomePageActivity openHome() throws Exception {
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        HomePageActivity home = HomeTest.openHome();
        ViewGroup rows = HomeTest.findCard(home, R.id.stockListTitle, null).findViewById(R.id.replenishmentContainer);
        // The card's rows load asynchronously, so at least one is awaited before home is returned.
        assertTrue(TestBackend.waitFor(() -> rows.getChildCount() > 0));
        return home;
    }

    /** The truck list opened from home's stock-lists card, its usage tab showing the pending job. */
    static ActivityController<TruckListActivity> openTruckList() throws Exception {
        HomePageActivity home = openHome();
        ViewGroup rows = HomeTest.findCard(home, R.id.stockListTitle, null).findViewById(R.id.replenishmentContainer);
        // Row 0 of the seeded data is expected to be Truck 12.
        assertEquals("Truck 12", text(rows.getChildAt(0), R.id.rowName));
        rows.getChildAt(0).performClick();
        Intent toList = TestBackend.nextStarted(home);
        assertEquals(TruckListActivity.class.getName(), toList.getComponent().getClassName());
        ActivityController<TruckListActivity> list = Robolectric.buildActivity(TruckListActivity.class, toList).setup();

        // The usage tab lists the list's pending job.
        RecyclerView jobs = list.get().findViewById(R.id.jobs_list);
        // The seed is expected to hold exactly one pending job for this list.
        assertTrue(TestBackend.waitFor(() -> jobs.getChildCount() == 1));
        assertEquals("Oak Ave. furnace swap", text(jobs.getChildAt(0), R.id.pending_job_name));
        return list;
    }

    /** Request item(s) from the usage tab: the request screen with the job's items and the footer. */
    private static TruckListRequestActivity openRequest(ActivityController<TruckListActivity> list) throws Exception {
        list.get().findViewById(R.id.request_button).performClick();
        Intent toRequest = TestBackend.nextStarted(list.get());
        assertEquals(TruckListRequestActivity.class.getName(), toRequest.getComponent().getClassName());
        // The list is paused and stopped, as it would be behind the request screen; tests later
        // restart and resume it to see a reload.
        list.pause().stop();
        TruckListRequestActivity request = Robolectric.buildActivity(TruckListRequestActivity.class, toRequest).setup().get();

        RecyclerView items = request.findViewById(R.id.usageRequestList);
        // Three rows are expected. The tests treat row 0 as an item and row 2 as the footer
        // holding the PO number and submit.
        assertTrue(TestBackend.waitFor(() -> items.getChildCount() == 3));
        return request;
    }

    @Test
    public void pendingJobsItemsAreRequestedAndTheRequestShowsInTheWarehouseTab() throws Exception {
        ActivityController<TruckListActivity> list = openTruckList();
        TruckListRequestActivity request = openRequest(list);
        // The first item ticked at 3 with a note, a PO number given, submitted.
        RecyclerView items = request.findViewById(R.id.usageRequestList);
        ((EditText) items.getChildAt(0).findViewById(R.id.scan_request_quantity)).setText("3");
        ((EditText) items.getChildAt(0).findViewById(R.id.scan_request_note)).setText("Side door");
        ((CheckBox) items.getChildAt(0).findViewById(R.id.scan_request_select)).setChecked(true);
        ((EditText) items.getChildAt(2).findViewById(R.id.scan_request_po_number)).setText("PO-77");
        // The backend is read right after this click without polling, so the request must already
        // be stored by the time StockPageActivity is started.
        items.getChildAt(2).findViewById(R.id.scan_request_submit).performClick();
        Intent toStock = TestBackend.nextStarted(request);
        assertEquals(StockPageActivity.class.getName(), toStock.getComponent().getClassName());
        JsonArray requests = backend.data().getAsJsonArray("inventoryRequests");
        // After the seeded completed request: the item as entered.
        assertEquals(2, requests.size());
        JsonObject sent = requests.get(1).getAsJsonObject();
        assertEquals(1, sent.getAsJsonArray("items").size());
        JsonObject line = sent.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("1001", line.get("item_code").getAsString());
        assertEquals(3, line.get("quantity").getAsInt());
        assertEquals("Side door", line.get("note").getAsString());
        assertEquals("PO-77", line.get("po_number").getAsString());

        // Back on the truck list: the request is in the warehouse tab.
        list.restart().resume();
        ((TabLayout) list.get().findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView shopping = list.get().findViewById(R.id.shoppingList);
        // The adapter count is checked rather than the child count, since not every row may be
        // laid out. Position 2 is then scrolled to and bound before its text is read.
        assertTrue(TestBackend.waitFor(() -> shopping.getAdapter() != null && shopping.getAdapter().getItemCount() == 3));
        shopping.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Request 2 (1 item)", text(shopping.findViewHolderForAdapterPosition(2).itemView, R.id.shopping_list_name));
    }

    @Test
    public void aRequestOfNoItemsIsNotSent() throws Exception {
        TruckListRequestActivity request = openRequest(openTruckList());
        // Row 2 is the footer; no item is ticked before submit.
        View footer = ((RecyclerView) request.findViewById(R.id.usageRequestList)).getChildAt(2);
        ((EditText) footer.findViewById(R.id.scan_request_po_number)).setText("PO-77");
        View submit = footer.findViewById(R.id.scan_request_submit);
        submit.performClick();
        // A rejected submit starts no activity to wait for, so a fixed settle is used instead.
        TestBackend.settle(500);
        // The list asks for a PO number on its items: with none ticked there is none, and nothing is sent.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Enter a PO number for the selected items.", message.getText().toString());
        // The submit stays enabled, and the backend still holds only the seeded request.
        assertTrue(submit.isEnabled());
        assertEquals(1, backend.data().getAsJsonArray("inventoryRequests").size());
    }

    @Test
    public void aManualPicksEditedQuantityIsSavedAndSubmitted() throws Exception {
        ActivityController<TruckListActivity> list = openTruckList();
        ((TabLayout) list.get().findViewById(R.id.tabs)).getTabAt(1).select();
        // Settles so the warehouse tab loads before its action button is used.
        TestBackend.settle(500);
        list.get().findViewById(R.id.actionButton).performClick();
        Intent toPick = TestBackend.nextStarted(list.get());
        assertEquals(TruckManualPickActivity.class.getName(), toPick.getComponent().getClassName());
        TruckManualPickActivity pick = Robolectric.buildActivity(TruckManualPickActivity.class, toPick).setup().get();

        // The header and the list's two items; the filter's picked count edited to 3.
        RecyclerView rows = pick.findViewById(R.id.manual_pick_list);
        // A header plus the list's two items, so the first item is child 1.
        assertTrue(TestBackend.waitFor(() -> rows.getChildCount() == 3));
        assertEquals("1001", text(rows.getChildAt(1), R.id.manual_pick_product_number));
        EditText count = rows.getChildAt(1).findViewById(R.id.manual_pick_count);
        count.setText("3");
        // onEditorAction with IME_ACTION_DONE acts as the keyboard's Done, which saves the count.
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The backend's stockListItems member "3" holds the edited item as its first entry. The
        // object is live, so polling it sees the update.
        JsonObject filter = backend.data().getAsJsonObject("stockListItems").getAsJsonArray("3").get(0).getAsJsonObject();
        assertTrue(TestBackend.waitFor(() -> filter.get("picked_count").getAsInt() == 3));

        pick.findViewById(R.id.submit_button).performClick();
        assertTrue(TestBackend.waitFor(() -> "Your request has been submitted".equals(ShadowToast.getTextOfLatestToast())));
        JsonArray requests = backend.data().getAsJsonArray("inventoryRequests");
        assertEquals(2, requests.size());
        JsonArray ordered = requests.get(1).getAsJsonObject().getAsJsonArray("items");
        assertEquals(1, ordered.size());
        assertEquals(3, ordered.get(0).getAsJsonObject().get("quantity").getAsInt());
        // The pick screen finishes after a successful submit.
        assertTrue(pick.isFinishing());
    }

    @Test
    public void aPickedCountFinishedWithDoneIsSentOnce() throws Exception {
        ActivityController<TruckListActivity> list = openTruckList();
        ((TabLayout) list.get().findViewById(R.id.tabs)).getTabAt(1).select();
        TestBackend.settle(500);
        list.get().findViewById(R.id.actionButton).performClick();
        TruckManualPickActivity pick = Robolectric.buildActivity(TruckManualPickActivity.class, TestBackend.nextStarted(list.get())).setup().get();
        RecyclerView rows = pick.findViewById(R.id.manual_pick_list);
        assertTrue(TestBackend.waitFor(() -> rows.getChildCount() == 3));
        // The saved picks the back end answers, one per update sent.
        java.util.List<Object> saved = new java.util.ArrayList<>();
        rx.Subscription answers = app.locator.ServiceLocator.get(app.contractor.InventoryStockRepository.class)
                .createManualPickSubject.subscribe(o -> saved.add(o));

        // The field tapped, 3 typed, the keyboard's Done pressed.
        EditText count = rows.getChildAt(1).findViewById(R.id.manual_pick_count);
        // requestFocus gives the field focus as a tap would, so its state when Done is pressed
        // matches a device.
        assertTrue(count.requestFocus());
        count.setText("3");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        JsonObject filter = backend.data().getAsJsonObject("stockListItems").getAsJsonArray("3").get(0).getAsJsonObject();
        assertTrue(TestBackend.waitFor(() -> filter.get("picked_count").getAsInt() == 3));
        // A long settle lets any late second update arrive before the answers are counted.
        TestBackend.settle(1000);
        // Unsubscribed before the assertion, so the collector does not outlive the test.
        answers.unsubscribe();
        assertEquals(1, saved.size());
    }

    @Test
    public void theTruckListsStockListLoadsLeaveNoListenersBehind() throws Exception {
        ActivityController<TruckListActivity> list = openTruckList();
        // The screen loads the stock lists again as it comes back.
        list.pause().resume();
        app.contractor.InventoryStockRepository stock = app.locator.ServiceLocator.get(app.contractor.InventoryStockRepository.class);
        // Polls until neither subject has an observer, so each load must end its subscriptions
        // once it completes.
        assertTrue(TestBackend.waitFor(() -> !stock.stockListSubject.hasObservers() && !stock.stockListErrorSubject.hasObservers()));
    }

    @Test
    public void aCompletedRequestOpensWithItsInstructionsAndItems() throws Exception {
        // The seeded completed request of the truck list.
        ActivityController<TruckListActivity> list = openTruckList();
        ((TabLayout) list.get().findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView shopping = list.get().findViewById(R.id.shoppingList);
        // The seeded completed request is the second row, at child 1.
        assertTrue(TestBackend.waitFor(() -> shopping.getChildCount() == 2));
        shopping.getChildAt(1).performClick();
        Intent toCompleted = TestBackend.nextStarted(list.get());
        assertEquals(TruckCompletedShoppingListActivity.class.getName(), toCompleted.getComponent().getClassName());
        TruckCompletedShoppingListActivity completed = Robolectric.buildActivity(TruckCompletedShoppingListActivity.class, toCompleted).setup().get();

        // The search row, the instructions, then the two items (none ordered of the second, dimmed).
        RecyclerView rows = completed.findViewById(R.id.completedList);
        // Four adapter items. Children 1 and 2 are bound at once, but position 3 needs scrolling
        // and an idle main looper before its view holder exists.
        assertTrue(TestBackend.waitFor(() -> rows.getAdapter().getItemCount() == 4));
        assertEquals("Leave at the side door", text(rows.getChildAt(1), R.id.instructions_title_text));
        assertEquals("Furnace Filter 16x25x1", text(rows.getChildAt(2), R.id.item_name_text));
        assertEquals("4", text(rows.getChildAt(2), R.id.item_quantity_edit));
        rows.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        View last = rows.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Run Capacitor 45/5 MFD", text(last, R.id.item_name_text));
        // The dimmed item's row layout is expected at alpha 0.35; the 0.001 delta allows for float
        // rounding.
        assertEquals(0.35f, last.findViewById(R.id.item_row_layout).getAlpha(), 0.001f);
    }

    @Test
    public void aStockListsSpacerOpensItsOrders() throws Exception {
        // A completed request with list_id 1 is added before home opens, so the card loads it. It
        // is expected under Service van's orders.
        backend.data().getAsJsonArray("inventoryRequests").add(JsonParser.parseString("{\"id\": 1, \"list_id\": 1, \"name\": \"Van restock\","
                + " \"status\": \"c\", \"pick_type\": \"a\", \"list_date\": \"2026-12-10\", \"quantity_label\": \"3 items\"}"));
        HomePageActivity home = openHome();
        ViewGroup rows = HomeTest.findCard(home, R.id.stockListTitle, null).findViewById(R.id.stockListContainer);
        assertEquals("Service van", text(rows.getChildAt(0), R.id.rowName));
        // The row's spacer is clicked rather than the row itself; that is what opens the order
        // history.
        rows.getChildAt(0).findViewById(R.id.rowSpacerLayout).performClick();
        Intent toOrders = TestBackend.nextStarted(home);
        assertEquals(StockOrderHistoryDetailActivity.class.getName(), toOrders.getComponent().getClassName());
        StockOrderHistoryDetailActivity orders = Robolectric.buildActivity(StockOrderHistoryDetailActivity.class, toOrders).setup().get();

        // The van's own request.
        RecyclerView shopping = orders.findViewById(R.id.shoppingList);
        // Two children, with the van's request at child 1.
        assertTrue(TestBackend.waitFor(() -> shopping.getChildCount() == 2));
        assertEquals("Van restock", text(shopping.getChildAt(1), R.id.shopping_list_name));
    }

    @Test
    public void aScannedTruckJobIsSavedAndListedAsPending() throws Exception {
        ActivityController<TruckListActivity> list = openTruckList();
        list.get().findViewById(R.id.scan_truck_job_button).performClick();
        Intent toForm = TestBackend.nextStarted(list.get());
        // The target form is chosen by the currentFragment extra.
        assertEquals("scanTruckJobInformation", toForm.getStringExtra("currentFragment"));
        list.pause().stop();
        ScanAndStockFragmentActivity form = Robolectric.buildActivity(ScanAndStockFragmentActivity.class, toForm).setup().get();

        ((EditText) form.findViewById(R.id.jobNameEditText)).setText("Pine Rd. heat pump");
        // One press of the first count's plus is expected to leave the job's first_count at 2, as
        // the check below confirms.
        form.findViewById(R.id.firstCountPlusButton).performClick();
        form.findViewById(R.id.saveButton).performClick();
        Intent toScan = TestBackend.nextStarted(form);
        assertEquals("scanAndStock", toScan.getStringExtra("currentFragment"));
        // The new job's id, 2, is passed to the scan screen; 0 is only getIntExtra's fallback when
        // the extra is missing.
        assertEquals(2, toScan.getIntExtra("stockListJobIdKey", 0));
        // Index 1: the new job is stored after the seeded job and tied to list 3.
        JsonObject job = backend.data().getAsJsonArray("inventoryJobs").get(1).getAsJsonObject();
        assertEquals(3, job.get("list_id").getAsInt());
        assertEquals(2, job.get("first_count").getAsInt());

        // Back on the truck list: the usage tab lists the new job beside the first.
        list.restart().resume();
        RecyclerView jobs = list.get().findViewById(R.id.jobs_list);
        // The adapter count is checked first; then position 1 is scrolled to and bound before its
        // name is read.
        assertTrue(TestBackend.waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getItemCount() == 2));
        jobs.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pine Rd. heat pump", text(jobs.findViewHolderForAdapterPosition(1).itemView, R.id.pending_job_name));
    }

    /** Picks the day on the date field's picker. */
    private static void pickDate(View field, LocalDate day) {
        field.findViewById(R.id.simple_date_value).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, hence getMonthValue() - 1: March (3) goes in as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the positive button's work, so the field holds the date
        // before the caller moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theExportOfADateRangeListsTheMatchingItems() throws Exception {
        // The job's date is set relative to today, so the range below contains it whatever day the
        // test runs.
        LocalDate jobDay = LocalDate.now().minusDays(2);
        backend.data().getAsJsonArray("inventoryJobs").get(0).getAsJsonObject().addProperty("date", jobDay.toString());
        HomePageActivity home = openHome();
        HomeTest.findCard(home, R.id.stockListTitle, null).findViewById(R.id.replenishmentLink).performClick();
        Intent toExport = TestBackend.nextStarted(home);
        assertEquals(TruckStockListExportActivity.class.getName(), toExport.getComponent().getClassName());
        TruckStockListExportActivity export = Robolectric.buildActivity(TruckStockListExportActivity.class, toExport).setup().get();

        // Truck 12 ticked, "filter" searched, the week up to yesterday.
        RecyclerView lists = export.findViewById(R.id.exportRecyclerView);
        // One export row: the single truck list.
        assertEquals(1, lists.getChildCount());
        ((CheckBox) lists.getChildAt(0).findViewById(R.id.stock_list_export_checkbox)).setChecked(true);
        ((EditText) export.findViewById(R.id.input_text_edit)).setText("filter");
        // The range starts five days before the job and ends the day after it. With a job two days
        // ago, that runs from seven days ago to yesterday.
        pickDate(export.findViewById(R.id.startDateField), jobDay.minusDays(5));
        pickDate(export.findViewById(R.id.endDateField), jobDay.plusDays(1));
        export.findViewById(R.id.exportButton).performClick();
        assertTrue(TestBackend.waitFor(export::isFinishing));
        // Only the item whose name matches the "filter" search is expected in the first stock
        // report.
        JsonArray reported = backend.data().getAsJsonArray("stockReports").get(0).getAsJsonObject().getAsJsonArray("items");
        assertEquals(1, reported.size());
        assertEquals("Furnace Filter 16x25x1", reported.get(0).getAsJsonObject().get("name").getAsString());
    }
}
