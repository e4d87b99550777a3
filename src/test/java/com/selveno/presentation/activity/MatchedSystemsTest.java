/*
 * Drives the matched-systems screens end to end under Robolectric, against one TestBackend started
 * for the whole class. Before each test, device keys are installed and branch 101 is saved as the
 * user's branch location. The first test walks product search, the details page and its
 * equipment-type row to the match results, then reads every row through the rows helper. The
 * second test opens the match results directly with an outdoor unit as the productInfo extra and
 * clicks one row into its details. Loaded content is read only after TestBackend.waitFor polls for
 * it, and each next screen is built from the intent TestBackend.nextStarted reports the previous
 * screen started.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.locator.ServiceLocator;
import backend.TestBackend;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.es.CEdev.R;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import preferences.AppPreferences;
import runner.DeviceKeyStore;
import ui.AppNavigator;

/** An outdoor unit's matched systems, from its details page's equipment-type row. */
@RunWith(RobolectricTestRunner.class)
public class MatchedSystemsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Before
    public void atBranch101() throws Exception {
        // Keys go in before any screen is built that calls the backend.
        DeviceKeyStore.install();
        // Saves branch 101 in US, with the given coordinates, as the user's branch location, so
        // screens built later read a saved branch.
        ServiceLocator.get(AppPreferences.class).saveMyBranchLocation(RuntimeEnvironment.getApplication(), "101", "US", 39.799, -89.644);
    }

    /** The rows of the list inside a view. */
    private static String rows(View view) {
        // Walks the tree depth first. A ListView with an adapter adds each adapter item's toString
        // followed by a "--" separator line, so rows come from the adapter and include rows that
        // are not laid out. A view with no list in it yields an empty string.
        StringBuilder out = new StringBuilder();
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++) {
                out.append(((ListView) view).getAdapter().getItem(i)).append("\n--\n");
            }
        }
        // The instanceof test in the loop condition guards the cast, so a non-group view ends the
        // loop at once. A ListView's own laid-out rows are walked too, but they add text only if
        // they hold a nested list.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(rows(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void anOutdoorUnitListsItsMatchUpsWithTheirSummedPrice() throws Exception {
        // searchModeKey set to searchProducts selects product search, the mode the search header
        // uses.
        Intent intent = ServiceLocator.get(AppNavigator.class).searchIntent(RuntimeEnvironment.getApplication())
                .putExtra("searchModeKey", "searchProducts");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText field = search.findViewById(R.id.search_query);
        field.setText("NC-24AC636");
        // Submits through the editor action, as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // This model's search is expected to start product details, so that screen is built from
        // the intent the search started.
        ProductDetailsFragmentActivity details = Robolectric.buildActivity(ProductDetailsFragmentActivity.class,
                TestBackend.nextStarted(search)).setup().get();
        // The equipment-type row is checked for visibility before the click, since the click needs
        // the row laid out and shown.
        assertTrue(TestBackend.waitFor(() -> details.findViewById(R.id.equipment_type_layout) != null
                && details.findViewById(R.id.equipment_type_layout).getVisibility() == View.VISIBLE));
        details.findViewById(R.id.equipment_type_layout).performClick();
        Intent matches = TestBackend.nextStarted(details);
        // The currentFragment extra picks which fragment the match screen shows.
        assertEquals("ahriMatchResults", matches.getStringExtra("currentFragment"));

        AhriFragmentActivity systems = Robolectric.buildActivity(AhriFragmentActivity.class, matches).setup().get();
        View body = systems.findViewById(R.id.frame_body);
        // Waits for one match-up number to appear, then reads the whole list once into rows.
        assertTrue(TestBackend.waitFor(() -> rows(body).contains("AHRI 210458832")));
        String rows = rows(body);
        // Each system's units, their prices summed, and the whole systems all branches' stock makes up.
        assertTrue(rows, rows.contains("AHRI 210458831\n14.3 SEER  12 EER  \nSystem price $3,048.50\n4 systems available\n"
                + "Outdoor: NC-24AC636\nIndoor: NC-CA36\n--"));
        // Each row's toString gives header, ratings, price, available count and one line per unit,
        // followed by the separator that rows appends. This match-up has three units, the furnace
        // among them.
        assertTrue(rows, rows.contains("System price $4,597.50\n2 systems available\nOutdoor: NC-24AC636\nIndoor: NC-CA36\nFurnace: NC-58FU090\n--"));
        // A match-up with no complete system in stock is still listed, with 0 available.
        assertTrue(rows, rows.contains("AHRI 210458840\n15 SEER  12.5 EER  \nSystem price $3,098.00\n0 systems available"));
    }

    @Test
    public void aMatchUpOpensItsDetailsWithItsUnits() throws Exception {
        // Only the model number is set, which is enough for the match results to load without
        // going through search or details.
        DataProductSearch outdoor = new DataProductSearch();
        outdoor.setMpn("NC-24AC636");
        Intent matches = ServiceLocator.get(AppNavigator.class).ahriFragmentIntent(RuntimeEnvironment.getApplication())
                .putExtra("currentFragment", "ahriMatchResults").putExtra("productInfo", outdoor);
        AhriFragmentActivity systems = Robolectric.buildActivity(AhriFragmentActivity.class, matches).setup().get();
        // Takes the fragment tagged AhriMatchResults, its root view and that view's fourth child,
        // index 3, as the list, so this depends on the fragment layout's child order.
        ListView list = (ListView) ((ViewGroup) systems.getFragmentManager().findFragmentByTag("AhriMatchResults").getView()).getChildAt(3);
        // Three match-ups are expected, and the click must wait until they have loaded.
        assertTrue(TestBackend.waitFor(() -> list.getCount() == 3));
        // Row 1 is the furnace match-up, 210458832, whose details are checked below.
        shadowOf(list).performItemClick(1);

        ProductDetailsFragmentActivity details = Robolectric.buildActivity(ProductDetailsFragmentActivity.class,
                TestBackend.nextStarted(systems)).setup().get();
        // The components container appears only once the match-up's details have loaded.
        assertTrue(TestBackend.waitFor(() -> details.findViewById(R.id.ahri_components) != null));
        assertEquals("210458832", ((TextView) details.findViewById(R.id.ahri_model_number)).getText().toString());
        assertEquals("$4,597.50", ((TextView) details.findViewById(R.id.ahri_price)).getText().toString());
        ViewGroup units = details.findViewById(R.id.ahri_components);
        // One text view per unit, in the order outdoor, indoor, furnace, the same order the list
        // row showed.
        assertEquals(3, units.getChildCount());
        assertEquals("NC-24AC636", ((TextView) units.getChildAt(0)).getText().toString());
        assertEquals("NC-CA36", ((TextView) units.getChildAt(1)).getText().toString());
        assertEquals("NC-58FU090", ((TextView) units.getChildAt(2)).getText().toString());
    }
}
