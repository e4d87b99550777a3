/*
 * Opens product details through the search screen, as a user's search does, and checks title,
 * price, stock, cart, sign-in, availability, supersedes, associated products and the specs report
 * against the backend's data. Before every test the branch 101 is saved as the user's, and some
 * tests sign in first through SignInTest. open records each activity controller so closeScreens
 * can destroy them after the test. Screen content arrives asynchronously, so assertions poll with
 * TestBackend.waitFor, and text and texts read views that may not exist yet.
 */
package com.lornelix.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.contractor.web.BadgeDrawable;
import app.locator.ServiceLocator;
import app.supersedes.SupersedesAdapter;
import backend.StandInBackend;
import backend.TestBackend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.es.CEdev.R;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.presentation.activity.FeedbackActivity;
import com.selveno.presentation.activity.SearchActivity;
import com.selveno.presentation.activity.landingpage.SignInTest;
import items.DocumentItem;
import preferences.AppPreferences;
import runner.DeviceKeyStore;
import ui.AppNavigator;

/** A product's details, opened as the search opens them. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    /**
     * Held so tests can read the carts and feedback the backend recorded.
     */
    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    /**
     * Static because open is static; emptied after every test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Drives each activity through pause, stop and destroy, then empties the list, so no activity
     * from one test is left running in the next.
     */
    @After
    public void closeScreens() {
        opened.forEach(screen -> screen.pause().stop().destroy());
        opened.clear();
    }

    /**
     * Every activity a test opens goes through here so closeScreens can finish it.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /**
     * Saves branch 101 with its country and coordinates, so price and stock are asked for that
     * branch.
     */
    @Before
    public void signedInAtBranch101() throws Exception {
        DeviceKeyStore.install();
        ServiceLocator.get(AppPreferences.class).saveMyBranchLocation(RuntimeEnvironment.getApplication(), "101", "US", 39.799, -89.644);
    }

    /** The details screen the search opens for its one hit. */
    private static ProductDetailsFragmentActivity searchOneHit(String text) throws InterruptedException {
        // searchProducts mode makes the search screen look up products rather than other content.
        Intent intent = ServiceLocator.get(AppNavigator.class).searchIntent(RuntimeEnvironment.getApplication())
                .putExtra("searchModeKey", "searchProducts");
        SearchActivity search = open(SearchActivity.class, intent);
        EditText field = search.findViewById(R.id.search_query);
        field.setText(text);
        // The search key action submits the query, as the keyboard does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With one hit the search starts the details screen itself; that started intent opens it
        // here.
        return open(ProductDetailsFragmentActivity.class, TestBackend.nextStarted(search));
    }

    @Test
    public void detailsShowTitlePriceAndStockAtMyBranch() throws Exception {
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        ProductDetailsFragmentActivity details = searchOneHit("thermostat");
        // The price comes from a later pricing call, so it is polled; the other fields are set by
        // then.
        assertTrue(TestBackend.waitFor(() -> "$89.00".equals(text(details, R.id.price_text))));
        assertEquals("Digital Thermostat 5-1-1", ((TextView) details.findViewById(R.id.product_name_text)).getText().toString());
        assertEquals("TT511", ((TextView) details.findViewById(R.id.model_number_text)).getText().toString());
        assertEquals("8 on hand", ((TextView) details.findViewById(R.id.low_stock_text)).getText().toString());
    }

    /** Signed in: the quantity typed goes into the cart, and the toolbar's cart item shows the new count. */
    @Test
    public void addToCartWithQuantityRaisesTheCount() throws Exception {
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        ProductDetailsFragmentActivity details = searchOneHit("thermostat");
        assertTrue(TestBackend.waitFor(() -> "$89.00".equals(text(details, R.id.price_text))));
        ((EditText) details.findViewById(R.id.quantity_input)).setText("3");
        details.findViewById(R.id.add_to_cart_button).performClick();
        // The toast confirms the backend accepted the line before the cart is read.
        assertTrue(TestBackend.waitFor(() -> details.getString(R.string.addedToCart).equals(ShadowToast.getTextOfLatestToast())));
        // Takes the first cart the backend holds; the line just added is the last in it, so its
        // quantity is the typed 3.
        JsonArray cart = backend.data().getAsJsonObject("carts").entrySet().iterator().next().getValue().getAsJsonArray();
        assertEquals("3", cart.get(cart.size() - 1).getAsJsonObject().get("quantity").getAsString());
        // The cart count is drawn on the icon of the actionShare item, a LayerDrawable.
        LayerDrawable badge = (LayerDrawable) ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionShare).getIcon();
        // The badge layer becomes a BadgeDrawable once the new count arrives.
        assertTrue(TestBackend.waitFor(() -> badge.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable));
    }

    /** A guest sees "Sign in for pricing"; the add button asks them to sign in. */
    @Test
    public void guestIsAskedToSignInOnAdd() throws Exception {
        ProductDetailsFragmentActivity details = searchOneHit("thermostat");
        // Without sign-in the price field shows the sign-in prompt instead of a price.
        assertTrue(TestBackend.waitFor(() -> details.getString(R.string.sign_in_for_pricing).equals(text(details, R.id.price_text))));
        details.findViewById(R.id.add_to_cart_button).performClick();
        // The dialog's text is gathered from its whole view tree, since its message view isn't
        // named here.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(details.getString(R.string.loginRequired))));
    }

    /** A LaunchCE ProductDetails link opens the search screen, which opens the product's details. */
    @Test
    public void productDetailsLinkOpensTheProduct() throws Exception {
        // The deep link carries the product number in q; the search screen turns it into a details
        // intent.
        SearchActivity search = open(SearchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchCE://Search?type=ProductDetails&q=1004")));
        Intent next = TestBackend.nextStarted(search);
        // The number travels in the productDetailsHeilerNum extra.
        assertEquals("1004", next.getStringExtra("productDetailsHeilerNum"));
        ProductDetailsFragmentActivity details = open(ProductDetailsFragmentActivity.class, next);
        assertTrue(TestBackend.waitFor(() -> "Digital Thermostat 5-1-1".equals(text(details, R.id.product_name_text))));
    }

    /** The text of a view on the screen; empty until the page holding it is shown. */
    private static String text(Activity screen, int id) {
        // A view not yet inflated gives "" instead of a NullPointerException, so polls keep
        // retrying.
        TextView view = screen.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The texts shown in a view and the views it holds. */
    private static String texts(View view) {
        // Depth first: a view's own text, then its children's; a group with text views "A" and "B"
        // gives "A\nB\n".
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        // The instanceof test in the condition ends the loop at once for views that hold no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The details' check-inventory link lists my branch, then every branch that holds the product. */
    @Test
    public void availabilityListsTheBranchesHoldingIt() throws Exception {
        ProductDetailsFragmentActivity details = searchOneHit("thermostat");
        // Stock at the saved branch is awaited before the inventory link is clicked.
        assertTrue(TestBackend.waitFor(() -> "8 on hand".equals(text(details, R.id.low_stock_text))));
        details.findViewById(R.id.check_inventory_button).performClick();
        // Rows below the screen are only laid out once the list is scrolled to them.
        assertTrue(TestBackend.waitFor(() -> {
            RecyclerView list = details.findViewById(R.id.branch_list);
            if (list == null || list.getAdapter() == null) {
                return false;
            }
            // Scrolling to the last row makes the recycler lay it out, so its text can be read.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(list).contains("Westside Supply");
        }));
        String rows = texts(details.findViewById(R.id.branch_list));
        assertTrue(rows, rows.contains("2 available"));
        // Lakeshore Supply is not expected among the rows listed.
        assertFalse(rows, rows.contains("Lakeshore Supply"));
        // The SKU comes from the same screen, after the list has loaded.
        assertEquals("SKU: 1004", ((TextView) details.findViewById(R.id.product_sku)).getText().toString());
    }

    /** The supersedes link lists the product with the older model it replaces; the first time, the tip shows. */
    @Test
    public void supersedesListsTheChain() throws Exception {
        ProductDetailsFragmentActivity details = searchOneHit("RC455");
        assertTrue(TestBackend.waitFor(() -> "Run Capacitor 45/5 MFD".equals(text(details, R.id.product_name_text))));
        // The details row opens the supersedes list.
        details.findViewById(R.id.details_layout).performClick();
        assertTrue(TestBackend.waitFor(() -> details.findViewById(R.id.listView) != null
                && texts(details.findViewById(R.id.listView)).contains("Run Capacitor 45/5 MFD 370V")));
        // The first-time tip opens as a dialog over the list.
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.text_product_id);
        assertEquals("Dual run capacitor, 45/5 MFD, 440 V, round.", tip.getText().toString());
    }

    /** The similar products' compare link lists the product's associated products with their stock at my branch. */
    @Test
    public void associatedProductsListTheProductsAssociatedItems() throws Exception {
        ProductDetailsFragmentActivity details = searchOneHit("AF16251");
        // The compare link is shown only once the similar products are listed.
        assertTrue(TestBackend.waitFor(() -> details.findViewById(R.id.product_recycler_view) != null
                && details.findViewById(R.id.compare_link).getVisibility() == View.VISIBLE
                && texts(details.findViewById(R.id.product_recycler_view)).contains("Item #1003")));
        // The similar products' stock answers after their rows and shows nowhere until compared.
        TestBackend.settle(2000);
        details.findViewById(R.id.compare_link).performClick();
        // Each row's name, item number and stock lines are separate text views, so texts joins
        // them with newlines.
        assertTrue(TestBackend.waitFor(() -> details.findViewById(R.id.associated_products_recycler_view) != null
                && texts(details.findViewById(R.id.associated_products_recycler_view)).contains("Item #1003\n6 available")));
        String rows = texts(details.findViewById(R.id.associated_products_recycler_view));
        assertTrue(rows, rows.contains("Furnace Filter 20x25x1\nItem #1002"));
        // Item #1001 is not expected among the associated products.
        assertFalse(rows, rows.contains("Item #1001"));
    }

    /**
     * The specifications page's report opens the feedback form with the product and the flagged
     * spec; no rating is asked, an empty comment is refused, and the report sent carries them.
     */
    @Test
    public void specsReportIsSentWithItsProductAndSpecs() throws Exception {
        ProductDetailsFragmentActivity details = searchOneHit("thermostat");
        assertTrue(TestBackend.waitFor(() -> !text(details, R.id.product_name_text).isEmpty()));
        // The warranty row opens the specifications page.
        details.findViewById(R.id.warranty_layout).performClick();
        assertTrue(TestBackend.waitFor(() -> details.findViewById(R.id.specs_list_view) != null
                && texts(details.findViewById(R.id.specs_list_view)).contains("24 VAC")));
        // The first click makes spec_check available to tick; the second, after ticking, opens the
        // feedback form.
        details.findViewById(R.id.report_specs_button).performClick();
        TestBackend.settle(100);
        ((CheckBox) details.findViewById(R.id.spec_check)).setChecked(true);
        details.findViewById(R.id.report_specs_button).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class, TestBackend.nextStarted(details));
        // Index 1 takes the second line of the reported specs text.
        assertEquals("Voltage: 24 VAC", text(feedback, R.id.feedback_reported_specs).split("\n")[1]);
        // Sending with no comment is refused with the error text below.
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals(feedback.getString(R.string.feedback_error_message), text(feedback, R.id.feedback_error));
        ((EditText) feedback.findViewById(R.id.feedback_message)).setText("Voltage should read 24 VAC / 30 VA.");
        feedback.findViewById(R.id.feedback_send).performClick();
        // The feedback array appears in the backend data only once a report arrives.
        assertTrue(TestBackend.waitFor(() -> backend.data().has("feedback")));
        JsonObject sent = backend.data().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("IncorrectSpecs", sent.get("source").getAsString());
        assertEquals("1004", sent.get("product_number").getAsString());
        // Each reported spec ends with a newline, including the last.
        assertEquals("Voltage: 24 VAC\n", sent.get("reported_specs").getAsString());
    }

    /** Signed in, each supersedes row shows its own price and stock (the older model asks for none), and a new price redraws the list once. */
    @Test
    public void supersedesRowsShowTheirOwnPrice() throws Exception {
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        ProductDetailsFragmentActivity details = searchOneHit("RC455");
        assertTrue(TestBackend.waitFor(() -> "Run Capacitor 45/5 MFD".equals(text(details, R.id.product_name_text))));
        details.findViewById(R.id.details_layout).performClick();
        // The newer model's price, $18.20, is awaited before the rows are inspected.
        assertTrue(TestBackend.waitFor(() -> details.findViewById(R.id.listView) != null
                && texts(details.findViewById(R.id.listView)).contains("$18.20")));
        // Extra wait lets further pricing answers land before the rows are read.
        TestBackend.settle(500);
        ViewGroup list = details.findViewById(R.id.listView);
        String newer = null;
        String older = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView price = list.getChildAt(i).findViewById(R.id.txtPrice);
            // An absent or hidden price reads as "", which is what the older model's row is
            // expected to give.
            String shown = price != null && price.isShown() ? price.getText().toString() : "";
            if (texts(list.getChildAt(i)).contains("Tempra RC455")) {
                newer = shown;
            } else if (texts(list.getChildAt(i)).contains("Tempra RC450")) {
                older = shown;
            }
        }
        assertEquals("$18.20", newer);
        assertEquals("", older);

        // A new price for a row redraws the list once, however often the row was bound before.
        SupersedesAdapter adapter = (SupersedesAdapter) ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
        // Rebinding the rows first means each row has been bound more than once before the new
        // price arrives.
        adapter.notifyDataSetChanged();
        TestBackend.settle(100);
        // A one-element array lets the anonymous observer raise the count.
        int[] redraws = {0};
        // Registered after the settle, so only changes from the new price are counted.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        DataPricing price = new DataPricing();
        price.price = 19.5f;
        // Row 0 is the product itself, Tempra RC455.
        ((DocumentItem) adapter.getItem(0)).priceData.onNext(price);
        // Exactly one redraw, however many bindings subscribed to the row's price.
        assertEquals(1, redraws[0]);
    }
}
