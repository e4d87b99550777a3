/*
 * Tests the dock pickup card that home shows a signed-in customer, the options dialog the card
 * opens, check-in, cancel and the ticket of a ready order. pickupCard signs in, fakes the device
 * position and waits until the card has loaded its status. dialog waits for the DialogFragment
 * shown under a tag, and texts gathers the visible labels with a given id. The back end's pickup
 * orders are copied once per class and put back before each test, and its check-ins are removed,
 * because several tests change that data.
 */
package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.presentation.activities.DalratroPickupActivity;
import com.es.CEdev.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selveno.presentation.activity.ExpressOrderDetailsActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;
import backend.TestBackend;
import runner.DeviceKeyStore;

/** Dock pickup, signed in: home's pickup card, its options, check-in, cancel and the ticket. */
@RunWith(RobolectricTestRunner.class)
public class DockPickupTest {

    /** Downtown Supply, branch 101, where the customer's orders wait. */
    private static final double BRANCH_LAT = 39.799;
    /**
     * Tests move the device north of this point to test range: one degree of latitude is about 69
     * miles, so +0.001 is about 0.07 miles and +0.02 about 1.4 miles.
     */
    private static final double BRANCH_LON = -89.644;

    private static StandInBackend backend;
    private static JsonArray pickupOrders;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.start(0);
        // A deep copy, so that later edits to the live data cannot change this snapshot.
        pickupOrders = backend.data().getAsJsonArray("pickupOrders").deepCopy();
    }

    /** Each test starts from the pickups of the data file, none checked in. */
    @Before
    public void deviceKeyStore() {
        DeviceKeyStore.install();
        // add replaces the existing key, and each test gets a fresh deep copy, so a test's edits
        // never reach the snapshot.
        backend.data().add("pickupOrders", pickupOrders.deepCopy());
        // Removed so the check-in test finds its own check-in at index 0.
        backend.data().remove("pickupCheckins");
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    /** Signs in, puts the device at the point and opens home; its pickup card once the status came. */
    private static View pickupCard(HomePageActivity[] home, double lat, double lon) throws Exception {
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The passive provider's last known fix is the device position the app sees.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        // home[0] carries the activity out to the caller, because the method's return value is the
        // card.
        home[0] = HomeTest.openHome();
        View card = HomeTest.findCard(home[0], R.id.dalratro_card_group_container, null);
        // The card view exists before its status arrives; the wait for the options button guards
        // every lookup the tests make afterwards.
        assertTrue(TestBackend.waitFor(() -> card.findViewById(R.id.dalratro_status_options_button) != null));
        return card;
    }

    private static List<String> texts(View card, int id) {
        List<String> out = new ArrayList<>();
        collect(card, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        // Only visible views count, so hidden labels are left out; a matching view that is not a
        // TextView would throw ClassCastException.
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        // Visits the parent before its children, in child order, so labels come back in the order
        // of the view tree.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** The view of the dialog fragment shown under the tag, once it shows. */
    private static View dialog(FragmentActivity activity, String tag) throws Exception {
        // The tag is the failure message, so a timeout names the dialog that never showed.
        assertTrue(tag, TestBackend.waitFor(() -> {
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        }));
        // Looked up again because the fragment found inside the lambda is not visible here.
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The decor view is the root of the dialog's window, so findViewById on it reaches every
        // view in the dialog.
        return f.getDialog().getWindow().getDecorView();
    }

    /** The card's options, as its options button opens them. */
    private static View options(HomePageActivity home, View card) throws Exception {
        card.findViewById(R.id.dalratro_status_options_button).performClick();
        return dialog(home, "DalratroOptionsDialogFragment");
    }

    private static JsonElement data(String key) {
        return backend.data().get(key);
    }

    @Test
    public void cardShowsTheCustomersPickupOrders() throws Exception {
        View card = pickupCard(new HomePageActivity[1], BRANCH_LAT, BRANCH_LON);
        assertEquals("Dock pickup status", ((TextView) card.findViewById(R.id.dalratro_status_card_title)).getText().toString());
        // Labels come back in tree order: the job first, then order S1043120.
        assertEquals(List.of("Job #J-55", "Order #S1043120"), texts(card, R.id.order_identifier_text_view));
    }

    @Test
    public void aNewCardHolderShowsTheStatusAlreadyLoaded() throws Exception {
        HomePageActivity[] home = new HomePageActivity[1];
        View card = pickupCard(home, BRANCH_LAT, BRANCH_LON);
        // The list makes another holder of the card while the activity's status is loaded.
        RecyclerView list = home[0].findViewById(R.id.recycler_view);
        // Creates a second holder with the same view type and never binds it; the assertion passes
        // only if creation alone shows the status that was already loaded.
        RecyclerView.ViewHolder again = list.getAdapter().createViewHolder(list, list.getChildViewHolder(card).getItemViewType());
        assertEquals(List.of("Job #J-55", "Order #S1043120"), texts(again.itemView, R.id.order_identifier_text_view));
    }

    @Test
    public void checkInWithinRangeReachesThePickupScreenAndIsKept() throws Exception {
        HomePageActivity[] home = new HomePageActivity[1];
        // About 0.07 miles north of the branch, which the test expects to be within check-in
        // range.
        View card = pickupCard(home, BRANCH_LAT + 0.001, BRANCH_LON);
        options(home[0], card).findViewById(R.id.btnViewDalratroOrder).performClick();
        Intent next = TestBackend.nextStarted(home[0]);
        assertEquals(DalratroPickupActivity.class.getName(), next.getComponent().getClassName());

        DalratroPickupActivity pickup = Robolectric.buildActivity(DalratroPickupActivity.class, next).setup().get();
        RecyclerView list = pickup.findViewById(R.id.dalratro_pickup_list);
        // Waits until the list has its 4 items; settle then gives layout time to finish before a
        // child is clicked.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        TestBackend.settle(100);
        // Selects the second row only, so the check-in must carry exactly order S1043377.
        list.getChildAt(1).findViewById(R.id.pickup_order_select).performClick();
        pickup.findViewById(R.id.dalratro_pickup_check_in_button).performClick();
        // The pickup screen finishes after check-in; only then is the back end's check-in read.
        assertTrue(TestBackend.waitFor(pickup::isFinishing));
        JsonObject checkin = data("pickupCheckins").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("101", checkin.get("branch_id").getAsString());
        assertEquals("pat.lee@example.com", checkin.get("email").getAsString());
        // Compared as JSON text, so both the order and the count of ids must match: a single id.
        assertEquals("[\"S1043377\"]", checkin.get("order_ids").toString());
    }

    @Test
    public void readyOrderCodeOpensItsTicket() throws Exception {
        // Edits the live data before sign-in, so the first order loads already checked in with
        // ticket 101-1; @Before restores the data for the other tests.
        JsonObject ready = data("pickupOrders").getAsJsonArray().get(0).getAsJsonObject();
        ready.addProperty("checkin_id", 1);
        ready.addProperty("ticket_number", "101-1");
        HomePageActivity[] home = new HomePageActivity[1];
        View card = pickupCard(home, BRANCH_LAT, BRANCH_LON);
        card.findViewById(R.id.dalratro_status_order_ready_qr_code).performClick();
        View ticket = dialog(home[0], "QRCodeDialogFragment");
        assertEquals("Ticket number: 101-1", ((TextView) ticket.findViewById(R.id.tvDialogTitle)).getText().toString());
        assertEquals("PO number: PO-7710", ((TextView) ticket.findViewById(R.id.tv_po_number_dalratro_qr_ticket)).getText().toString());
    }

    @Test
    public void checkInOutOfRangeShowsHowFarTheBranchIs() throws Exception {
        HomePageActivity[] home = new HomePageActivity[1];
        // 0.02 degrees × about 69 miles per degree ≈ 1.38 miles, which the message shows rounded
        // to 1.4.
        View card = pickupCard(home, BRANCH_LAT + 0.02, BRANCH_LON);
        options(home[0], card).findViewById(R.id.btnViewDalratroOrder).performClick();
        View range = dialog(home[0], "OutOfRangeDialogFragment");
        assertEquals("You are 1.4 miles from Downtown Supply.",
                ((TextView) range.findViewById(R.id.tvDialogMessage)).getText().toString());
    }

    @Test
    public void cancelRemovesThePickup() throws Exception {
        HomePageActivity[] home = new HomePageActivity[1];
        View card = pickupCard(home, BRANCH_LAT, BRANCH_LON);
        options(home[0], card).findViewById(R.id.btnCancelDalratro).performClick();
        dialog(home[0], "CancelDalratroPickupDialogFragment").findViewById(R.id.btnDialogActionHighlighted).performClick();
        // Cancel has to show in two places: the back end keeps one pickup order, and the card
        // loses its options button.
        assertTrue(TestBackend.waitFor(() -> data("pickupOrders").getAsJsonArray().size() == 1));
        assertTrue(TestBackend.waitFor(() -> card.findViewById(R.id.dalratro_status_options_button) == null));
    }

    @Test
    public void orderButtonOpensTheExpressOrder() throws Exception {
        HomePageActivity[] home = new HomePageActivity[1];
        View card = pickupCard(home, BRANCH_LAT, BRANCH_LON);
        ViewGroup orders = options(home[0], card).findViewById(R.id.dalratro_options_orders_container);
        // Presses the button in the second order row of the options dialog.
        orders.getChildAt(1).findViewById(R.id.btnViewExpressOrder).performClick();
        Intent next = TestBackend.nextStarted(home[0]);
        assertNotNull(next);
        assertEquals(ExpressOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
    }
}
