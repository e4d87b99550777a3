/*
 * Covers product search from the search screen through results, details, filters and the cart
 * under Robolectric, against one backend started for the class whose stored data the cart test
 * reads back. Each test starts as a guest with branch 101 saved. Every screen is opened through
 * open, which records its controller so that closeScreens can pause, stop and destroy it after the
 * test. The helpers chain together: openSearch builds the search screen, search submits a query
 * and returns the intent it led to, and openResults builds the results screen from that intent and
 * waits until the first row shows stock. Tests that need a signed-in user install device keys and
 * sign in before opening any screen.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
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

import app.contractor.BarcodeRulesController;
import app.contractor.web.BadgeDrawable;
import app.locator.ServiceLocator;
import backend.StandInBackend;
import backend.TestBackend;
import com.google.gson.JsonObject;
import com.selveno.presentation.activity.landingpage.SignInTest;
import runner.DeviceKeyStore;
import com.es.CEdev.R;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.presentation.activity.landingpage.HomePageActivity;
import com.selveno.presentation.productSearch.ProductFiltersActivity;
import preferences.AppPreferences;
import ui.AppNavigator;

/** Product search: typed or scanned, one hit or a results list with stock, filters, the cart. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Kept from start so tests can read the backend's stored data, such as carts.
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

    /** The screens a test opened; closed after it, as the old screens' services outlive a test. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Takes each screen through pause, stop and destroy in that order. Clearing the list
        // afterwards keeps the next test from closing the same screens again.
        opened.forEach(screen -> screen.pause().stop().destroy());
        opened.clear();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume and makes the activity visible. The controller is
        // kept, rather than only the activity, so the screen can be driven and closed later.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** A guest whose branch is the stand-in's branch 101. */
    @Before
    public void guestAtBranch101() {
        // Nothing signs in here, so a test runs as a guest unless it signs in itself.
        ServiceLocator.get(AppPreferences.class).saveMyBranchLocation(RuntimeEnvironment.getApplication(), "101", "US", 39.799, -89.644);
    }

    /** The search screen as home's search header opens it. */
    private static SearchActivity openSearch(boolean fromBarcode) {
        // With fromBarcodeScanner true, the screen starts the scanner as soon as it opens, as
        // scannedCodeIsCleanedAndSearched shows.
        Intent intent = ServiceLocator.get(AppNavigator.class).searchIntent(RuntimeEnvironment.getApplication())
                .putExtra("searchModeKey", "searchProducts").putExtra("fromBarcodeScanner", fromBarcode);
        return open(SearchActivity.class, intent);
    }

    /** Types the text and presses the keyboard's search key; the screen the search opens. */
    private static Intent search(SearchActivity screen, String text) throws InterruptedException {
        EditText field = screen.findViewById(R.id.search_query);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Read through TestBackend.nextStarted, as the tests do wherever the next screen follows a
        // backend call, rather than from the shadow directly.
        return TestBackend.nextStarted(screen);
    }

    /** The results screen of a search with several hits, once each row shows its stock. */
    private static SearchResultsActivity openResults(String text) throws InterruptedException {
        Intent next = search(openSearch(false), text);
        // A search with several hits leads to the results screen; with one hit,
        // oneHitOpensItsDetails shows it goes straight to details.
        assertEquals(SearchResultsActivity.class.getName(), next.getComponent().getClassName());
        SearchResultsActivity results = open(SearchResultsActivity.class, next);
        RecyclerView list = results.findViewById(R.id.resultsList);
        // Stock arrives after the rows, so the wait is for row 0's status to say in stock, not
        // just for rows to exist.
        assertTrue(TestBackend.waitFor(() -> list.getChildCount() > 0
                && ((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString().contains("in stock")));
        return results;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // row indexes the RecyclerView's attached children, not adapter positions, so it matches
        // the adapter position only while the list is at the top.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void severalHitsAreListedWithTheirStockAtMyBranch() throws Exception {
        SearchResultsActivity results = openResults("filter");
        RecyclerView list = results.findViewById(R.id.resultsList);
        // The query filter has three hits.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Furnace Filter 16x25x1", rowText(list, 0, R.id.title));
        assertEquals("40 in stock", rowText(list, 0, R.id.status));
        // A row scrolled into view after the stock arrived shows it too.
        list.scrollToPosition(2);
        // A short settle after the scroll so that row 2 is laid out and bound before
        // findViewByPosition reads it.
        TestBackend.settle(100);
        View last = list.getLayoutManager().findViewByPosition(2);
        assertEquals("Pleated Furnace Filter 16x25x4", ((TextView) last.findViewById(R.id.title)).getText().toString());
        assertEquals("6 in stock", ((TextView) last.findViewById(R.id.status)).getText().toString());
        // A guest is not asked a price: the row shows none.
        assertTrue(list.getChildAt(0).findViewById(R.id.price).getVisibility() != View.VISIBLE);
    }

    /**
     * thermostat has a single hit, product 1004, so the search starts its details instead of a
     * list.
     */
    @Test
    public void oneHitOpensItsDetails() throws Exception {
        Intent next = search(openSearch(false), "thermostat");
        assertEquals(ProductDetailsFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1004", next.getStringExtra("productDetailsHeilerNum"));
        assertEquals("productDetails", next.getStringExtra("currentFragment"));
    }

    /** Typing lists the products the typeahead suggests; picking one opens its details. */
    @Test
    public void typingSuggestsProducts() throws Exception {
        SearchActivity screen = openSearch(false);
        ((EditText) screen.findViewById(R.id.search_query)).setText("filter");
        ListView list = screen.findViewById(R.id.search_list);
        // Both the adapter and the laid-out rows must reach three before row 1 is clicked.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3));
        View second = list.getChildAt(1);
        assertEquals("Furnace Filter 20x25x1", ((TextView) second.findViewById(R.id.typeaheadPrimaryText)).getText().toString());
        second.performClick();
        // Picking a suggestion starts details without a backend call, so the shadow's next intent
        // is read at once.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailsFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("productDetailsHeilerNum"));
    }

    @Test
    public void changeBranchOpensBranchLookup() {
        SearchActivity screen = openSearch(false);
        // The branch control opens the branch lookup in change-branch mode.
        screen.findViewById(R.id.search_branch).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BranchInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("branchLookup", next.getStringExtra("currentFragment"));
        assertEquals("branchLookupChangeBranch", next.getStringExtra("branchLookupModeKey"));
    }

    /** An empty query searches nothing; a search link whose query has 3 characters or fewer goes home. */
    @Test
    public void emptyOrShortQueriesAreRefused() throws Exception {
        SearchActivity screen = openSearch(false);
        EditText field = screen.findViewById(R.id.search_query);
        // The field is empty, and after a settle no screen has been started.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestBackend.settle(500);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // abc is exactly three characters, the longest query this rule refuses, so the screen
        // built from the link starts home instead of searching.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchCE://search?type=ProductSearch&q=abc"),
                RuntimeEnvironment.getApplication(), SearchActivity.class);
        Activity linked = open(SearchActivity.class, link);
        Intent next = shadowOf(linked).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The header's scan button scans at once; the code read is cleaned by the barcode rules and searched. */
    @Test
    public void scannedCodeIsCleanedAndSearched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission is granted so the scanner starts without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BarcodeRulesController rules = ServiceLocator.get(BarcodeRulesController.class);
        // The rules load asynchronously; the wait makes sure they are in place before the scan
        // result is delivered.
        rules.loadBarcodeRules();
        assertTrue(TestBackend.waitFor(() -> rules.barcodeRules != null));
        SearchActivity screen = openSearch(true);
        Intent scanner = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());
        ScannerActivity camera = open(ScannerActivity.class, scanner);
        assertEquals("Scanner", ((TextView) camera.findViewById(R.id.tv_scanner_top_bar_title)).getText().toString());
        // Hands the scanned text back to the search screen as the scanner's activity result, under
        // the text_result extra.
        shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("text_result", "PN1004-EA"));
        // The rules turn PN1004-EA into 1004, which fills the field and is searched as if typed.
        assertEquals("1004", ((EditText) screen.findViewById(R.id.search_query)).getText().toString());
        Intent next = TestBackend.nextStarted(screen);
        assertEquals(ProductDetailsFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1004", next.getStringExtra("productDetailsHeilerNum"));
    }

    @Test
    public void filterNarrowsTheList() throws Exception {
        // 16x25 has two hits.
        SearchResultsActivity results = openResults("16x25");
        RecyclerView list = results.findViewById(R.id.resultsList);
        assertEquals(2, list.getAdapter().getItemCount());
        // The results screen waits behind the filters screen, and comes back when it closes.
        ActivityController<?> resultsScreen = opened.get(opened.size() - 1);
        results.findViewById(R.id.facetsButton).performClick();
        // The screen is paused and stopped by hand, as it would be behind the filters screen. Its
        // controller was taken before open added the filters screen to the list.
        resultsScreen.pause().stop();
        Intent next = shadowOf(results).getNextStartedActivity();
        assertEquals(ProductFiltersActivity.class.getName(), next.getComponent().getClassName());
        ProductFiltersActivity filters = open(ProductFiltersActivity.class, next);
        RecyclerView options = filters.findViewById(R.id.filtersRecyclerView);
        // Checks every laid-out option whose label starts with Airline; rows without that checkbox
        // are skipped.
        for (int i = 0; i < options.getChildCount(); i++) {
            CheckBox box = options.getChildAt(i).findViewById(R.id.filter_option_check);
            if (box != null && box.getText().toString().startsWith("Airline")) {
                box.setChecked(true);
            }
        }
        filters.findViewById(R.id.applyFilters).performClick();
        // Applying finishes the filters screen, and resuming the results screen brings in the
        // narrowed list of one.
        assertTrue(filters.isFinishing());
        resultsScreen.restart().start().resume();
        assertTrue(TestBackend.waitFor(() -> ((RecyclerView) results.findViewById(R.id.resultsList)).getAdapter().getItemCount() == 1));
        // The list is looked up again after the screen comes back.
        list = results.findViewById(R.id.resultsList);
        TestBackend.settle(100);
        assertEquals("Furnace Filter 16x25x1", rowText(list, 0, R.id.title));
    }

    @Test
    public void stockOnlySwitchKeepsWhatMyBranchHas() throws Exception {
        SearchResultsActivity results = openResults("filter");
        ((CompoundButton) results.findViewById(R.id.stockOnlySwitch)).setChecked(true);
        // The switch leaves the two of the three filter hits that are in stock at branch 101.
        assertTrue(TestBackend.waitFor(() -> ((RecyclerView) results.findViewById(R.id.resultsList)).getAdapter().getItemCount() == 2));
    }

    /** Signed in: each row shows its price (or that it has none), and adding to the cart counts it. */
    @Test
    public void signedInUserSeesPricesAndFillsTheCart() throws Exception {
        // Keys are installed before signing in with SignInTest's helper.
        DeviceKeyStore.install();
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        SearchResultsActivity results = openResults("cleanflow");
        RecyclerView list = results.findViewById(R.id.resultsList);
        // Prices arrive after the rows, so the wait is for row 0's price text to be filled.
        assertTrue(TestBackend.waitFor(() -> rowText(list, 0, R.id.price).length() > 0));
        assertEquals("$34.50", rowText(list, 0, R.id.price));
        list.scrollToPosition(1);
        TestBackend.settle(100);
        View hidden = list.getLayoutManager().findViewByPosition(1);
        // The second row has no price and shows the price-unavailable text in its place.
        assertEquals(results.getString(R.string.priceUnavailable), ((TextView) hidden.findViewById(R.id.price)).getText().toString());
        list.scrollToPosition(0);
        TestBackend.settle(100);
        // The list is scrolled back and settled so that row 0 is laid out before its add-to-cart
        // area is clicked.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.addToCartArea).performClick();
        assertTrue(TestBackend.waitFor(() -> results.getString(R.string.addedToCart).equals(ShadowToast.getTextOfLatestToast())));
        // Reads the carts the backend stored; the first cart holds one entry after the add.
        JsonObject carts = backend.data().getAsJsonObject("carts");
        assertEquals(1, carts.entrySet().iterator().next().getValue().getAsJsonArray().size());
        // The cart count the app asks next is shown as the badge of the toolbar's cart item.
        LayerDrawable cart = (LayerDrawable) ((Toolbar) results.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionShare).getIcon();
        // The wait is for the cart icon's badge layer to become a BadgeDrawable once the count
        // arrives.
        assertTrue(TestBackend.waitFor(() -> cart.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable));
    }

    @Test
    public void guestAddingToCartIsAskedToSignIn() throws Exception {
        SearchResultsActivity results = openResults("filter");
        RecyclerView list = results.findViewById(R.id.resultsList);
        // A guest's add-to-cart click opens a dialog whose message says sign-in is needed.
        list.getChildAt(0).findViewById(R.id.addToCartArea).performClick();
        TestBackend.settle(100);
        assertNotNull(ShadowDialog.getLatestDialog());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(results.getString(R.string.loginRequired), message.getText().toString());
    }

    /**
     * Signed in: the add-to-cart dialog the results open is not a one-off; closed, it opens again
     * when the list brings in another row.
     */
    @Test
    public void addToCartDialogOpensAgainAfterTheFirst() throws Exception {
        DeviceKeyStore.install();
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        SearchResultsActivity results = openResults("filter");
        // Once the user is signed in, the results screen opens the dialog on its own, as a
        // DialogFragment tagged addToCartProductSearch.
        FragmentManager fm = results.getSupportFragmentManager();
        assertTrue(TestBackend.waitFor(() -> fm.findFragmentByTag("addToCartProductSearch") != null));
        AlertDialog first = (AlertDialog) ((DialogFragment) fm.findFragmentByTag("addToCartProductSearch")).getDialog();
        // The positive button closes the dialog. After the settle the fragment is gone, so the
        // wait below can pass only on a new dialog.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle(200);
        assertNull(fm.findFragmentByTag("addToCartProductSearch"));
        ((RecyclerView) results.findViewById(R.id.resultsList)).scrollToPosition(2);
        assertTrue(TestBackend.waitFor(() -> fm.findFragmentByTag("addToCartProductSearch") != null));
    }
}
