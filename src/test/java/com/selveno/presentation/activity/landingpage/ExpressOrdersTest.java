/*
 * Tests express orders for a signed-in customer through a chain of helpers. orderRows signs in and
 * returns the rows of home's order-history card. openOrder taps a row and builds the
 * ExpressOrderDetailsActivity that the tap started. openReview opens the newest order's review
 * form with a comment already filled in. The review tests count the back end's orderReviews before
 * they submit and compare afterwards, so they do not depend on what earlier tests left in the
 * data. The backend field they read comes from SignedInTestBase.
 */
package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.es.CEdev.customViews.InputText;
import com.google.gson.JsonObject;
import app.locator.ServiceLocator;
import com.selveno.presentation.activity.ExpressOrderDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.SignedInTestBase;
import backend.TestBackend;
import preferences.AppPreferences;

/** Express orders, signed in: home's order card, an order's details and items, its review. */
@RunWith(RobolectricTestRunner.class)
public class ExpressOrdersTest extends SignedInTestBase {

    /** Signs in as the customer with two accounts; home's order card lists their orders, newest first. */
    private static ViewGroup orderRows() throws Exception {
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        HomePageActivity home = HomeTest.openHome();
        View card = HomeTest.findCard(home, R.id.order_history_title, null);
        ViewGroup rows = card.findViewById(R.id.order_history_list);
        // Waits until rows appear; the callers check how many rows they need.
        TestBackend.waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    /** A row of the card opens the order's details, as the card's tap starts them. */
    private static ExpressOrderDetailsActivity openOrder(int row) throws Exception {
        ViewGroup rows = orderRows();
        rows.getChildAt(row).performClick();
        // The row's context is the home activity, cast so nextStarted can return what it started.
        Intent details = TestBackend.nextStarted((android.app.Activity) rows.getContext());
        return Robolectric.buildActivity(ExpressOrderDetailsActivity.class, details).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void orderCardListsTheCustomersLatestOrders() throws Exception {
        ViewGroup rows = orderRows();
        // Three rows, newest first: S1043377, S1043120, S1042005.
        assertEquals(3, rows.getChildCount());
        assertEquals("Order #S1043377", text(rows.getChildAt(0), R.id.order_history_number));
        assertEquals("Order #S1043120", text(rows.getChildAt(1), R.id.order_history_number));
        assertEquals("Order #S1042005", text(rows.getChildAt(2), R.id.order_history_number));
        assertEquals("Ready for pickup", text(rows.getChildAt(0), R.id.order_history_status));
    }

    @Test
    public void orderDetailsShowItsItems() throws Exception {
        ExpressOrderDetailsActivity details = openOrder(1);
        RecyclerView items = details.findViewById(R.id.express_order_items);
        // Gives the item list time to load and lay out before its adapter and first child are
        // read.
        TestBackend.settle(100);
        assertEquals(1, items.getAdapter().getItemCount());
        View item = items.getChildAt(0);
        assertEquals("Item: FLT-1625", text(item, R.id.order_item_name));
        assertEquals("Pleated filter 16x25x1 MERV 8", text(item, R.id.order_item_description));
        assertEquals("2 Not Available", text(item, R.id.order_item_status));
    }

    private static int reviewsKept() {
        // Returns 0 when the key is missing, meaning no review has been kept yet.
        return backend.data().has("orderReviews") ? backend.data().getAsJsonArray("orderReviews").size() : 0;
    }

    private static View openReview() throws Exception {
        // Row 0 is the newest order, S1043377, which the review tests expect as order_number.
        ExpressOrderDetailsActivity details = openOrder(0);
        details.findViewById(R.id.express_order_review).performClick();
        TestBackend.settle(100);
        // getRootView returns the top view of the submit button's window; all the form's fields
        // are looked up from there.
        View form = details.findViewById(R.id.review_submit_button).getRootView();
        ((InputText) form.findViewById(R.id.review_comment_input)).editText.setText("Ready on time, all parts there.");
        return form;
    }

    @Test
    public void reviewWithAnInvalidEmailShowsTheErrorAndSendsNothing() throws Exception {
        View form = openReview();
        // Counted after the form is open, so the comparison covers only this submit.
        int kept = reviewsKept();
        ((InputText) form.findViewById(R.id.review_note_input)).editText.setText("pat.lee@");
        assertEquals(View.VISIBLE, form.findViewById(R.id.review_rating_label).getVisibility());
        form.findViewById(R.id.review_submit_button).performClick();
        TestBackend.settle(200);
        // A dialog shows and the count is unchanged, so nothing reached the back end.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(kept, reviewsKept());
    }

    @Test
    public void validReviewIsKeptByTheBackEnd() throws Exception {
        View form = openReview();
        int kept = reviewsKept();
        // Tapping the check makes recommend true in the kept review.
        form.findViewById(R.id.review_recommend_check).performClick();
        form.findViewById(R.id.review_submit_button).performClick();
        // Polls until exactly one new review is kept; index kept is that new entry.
        assertTrue(TestBackend.waitFor(() -> reviewsKept() == kept + 1));
        JsonObject review = backend.data().getAsJsonArray("orderReviews").get(kept).getAsJsonObject();
        assertEquals("S1043377", review.get("order_number").getAsString());
        assertEquals("pat.lee@example.com", review.get("contact_email").getAsString());
        assertEquals("Ready on time, all parts there.", review.get("comment").getAsString());
        assertTrue(review.get("recommend").getAsBoolean());
        assertEquals("500100", review.get("account_number").getAsString());
    }

    @Test
    public void phoneTypedOnTheReviewIsSentAsThePhoneAndKeepsTheSignInEmail() throws Exception {
        View form = openReview();
        int kept = reviewsKept();
        ((InputText) form.findViewById(R.id.review_phone_input)).editText.setText("3125550142");
        form.findViewById(R.id.review_submit_button).performClick();
        assertTrue(TestBackend.waitFor(() -> reviewsKept() == kept + 1));
        JsonObject review = backend.data().getAsJsonArray("orderReviews").get(kept).getAsJsonObject();
        // The typed number is sent as contact_phone, while contact_email stays the sign-in
        // address.
        assertEquals("3125550142", review.get("contact_phone").getAsString());
        // Later replenishment orders send this address as their e-mail.
        assertEquals("pat.lee@example.com", ServiceLocator.get(AppPreferences.class)
                .getLastEmailUsedToSignIn(RuntimeEnvironment.getApplication()));
    }
}
