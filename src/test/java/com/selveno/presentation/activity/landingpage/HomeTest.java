package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.net.URI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.locator.ServiceLocator;
import backend.StandInBackend;
import backend.TestBackend;
import com.es.CEdev.R;
import landing.LandingType;
import preferences.AppPreferences;

/** Home: the stand-in's card layout, the drawer's landing pages, a card's screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * Kept in a field so the offline test can stop it and put a new one in its place, which
     * stopBackend then stops.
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

    /** Home as the splash and onboarding start it; the card page is loaded from the back end. */
    public static HomePageActivity openHome() throws InterruptedException {
        // Landing type HOME goes in a bundle under "landingTypeKey", nested under "bundleKey". The
        // drawer and tool tests read those same keys back from started intents.
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.HOME);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)
                .putExtra("bundleKey", bundle);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        // Home counts as loaded once its list holds more than one card.
        TestBackend.waitFor(() -> home.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 1);
        return home;
    }

    /** Scrolls the card list to the first card holding a view with this id (and text, unless null). */
    public static View findCard(android.app.Activity home, int id, String text) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // A page with no list returns null here instead of failing.
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Idling the main looper runs the layout pass the scroll asked for, so the row at
            // position i is bound before its children are searched.
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                View found = list.getChildAt(c).findViewById(id);
                // With text null, the id alone must match. Otherwise the found view must be a
                // TextView showing that text. The card's root row is returned, not the matched
                // view, so callers search it again by id.
                if (found != null && (text == null || text.contentEquals(((TextView) found).getText()))) {
                    return list.getChildAt(c);
                }
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheCardsOfTheLayout() throws Exception {
        HomePageActivity home = openHome();
        assertNotNull(findCard(home, R.id.customerName, null));
        assertNotNull(findCard(home, R.id.branchTabs, null));
        assertNotNull(findCard(home, R.id.menu_card_title, "Products"));
        assertNotNull(findCard(home, R.id.toolsTitle, home.getString(R.string.toolsTitle)));
        assertNotNull(findCard(home, R.id.menu_card_title, "Documents"));
    }

    @Test
    public void drawerItemOpensItsLandingPage() throws Exception {
        HomePageActivity home = openHome();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when the drawer item's action was handled.
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_product, 0));
        TestBackend.settle(100);
        // The drawer's start is read from the application's record of started activities.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LandingType.PRODUCT, next.getBundleExtra("bundleKey").getSerializable("landingTypeKey"));
    }

    @Test
    public void toolTileOpensItsLandingPage() throws Exception {
        HomePageActivity home = openHome();
        GridView grid = findCard(home, R.id.toolsGrid, null).findViewById(R.id.toolsGrid);
        String stock = home.getString(R.string.titleStocks);
        // Every tile is checked, and the one labelled with the stocks title is tapped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.menuRowName);
            if (stock.contentEquals(name.getText())) {
                grid.getChildAt(i).findViewById(R.id.menuRowLayout).performClick();
            }
        }
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(StockPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LandingType.STOCKS, next.getBundleExtra("bundleKey").getSerializable("landingTypeKey"));
    }

    @Test
    public void navigationCardOpensItsLink() throws Exception {
        HomePageActivity home = openHome();
        findCard(home, R.id.menu_card_title, "Documents").performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("LaunchCE://DocumentPage", next.getDataString());
    }

    @Test
    public void offlineShowsTheRetryCardAndRetryReloads() throws Exception {
        // The port is kept so the restarted back end answers at the same URL the app already uses.
        int port = URI.create(backend.url()).getPort();
        backend.stop();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is saved so it can be put back before the retry.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        HomePageActivity home = openHome();
        View retry = findCard(home, R.id.promptTitle, home.getString(R.string.offline_title));
        assertNotNull(retry);
        // Offline, the retry card shows in place of the layout's cards, so Documents is missing.
        assertNull(findCard(home, R.id.menu_card_title, "Documents"));

        backend = TestBackend.start(port);
        shadowOf(network).setActiveNetworkInfo(connected);
        // The retry is tapped only after the server and network are both back, so the reload can
        // succeed.
        retry.performClick();
        assertTrue(TestBackend.waitFor(() -> findCard(home, R.id.menu_card_title, "Documents") != null));
    }

    /** A required version above the installed one (1.0.0) makes home ask for the update. */
    @Test
    public void requiredVersionAboveThisOneAsksForTheUpdate() throws Exception {
        // Stores "2.0.0" as the required version, above the installed 1.0.0, leaving the other two
        // values empty.
        ServiceLocator.get(AppPreferences.class).saveAppVersionInfo(RuntimeEnvironment.getApplication(), "", "2.0.0", "");
        HomePageActivity home = openHome();
        String required = home.getString(R.string.update_required_message);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && dialog.findViewById(android.R.id.message) instanceof TextView
                && required.contentEquals(((TextView) dialog.findViewById(android.R.id.message)).getText())));
    }
}
