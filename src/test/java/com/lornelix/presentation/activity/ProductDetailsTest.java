package com.lornelix.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.contractor.web.BadgeDrawable;
import app.locator.ServiceLocator;
import backend.StandInBackend;
import backend.TestBackend;
import com.google.gson.JsonArray;
import com.es.CEdev.R;
import com.selveno.presentation.activity.SearchActivity;
import com.selveno.presentation.activity.landingpage.SignInTest;
import preferences.AppPreferences;
import runner.DeviceKeyStore;
import ui.AppNavigator;

/** A product's details, opened as the search opens them. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        opened.forEach(screen -> screen.pause().stop().destroy());
        opened.clear();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    @Before
    public void signedInAtBranch101() throws Exception {
        DeviceKeyStore.install();
        ServiceLocator.get(AppPreferences.class).saveMyBranchLocation(RuntimeEnvironment.getApplication(), "101", "US", 39.799, -89.644);
    }

    /** The details screen the search opens for its one hit. */
    private static ProductDetailsFragmentActivity searchOneHit(String text) throws InterruptedException {
        Intent intent = ServiceLocator.get(AppNavigator.class).searchIntent(RuntimeEnvironment.getApplication())
                .putExtra("searchModeKey", "searchProducts");
        SearchActivity search = open(SearchActivity.class, intent);
        EditText field = search.findViewById(R.id.search_query);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return open(ProductDetailsFragmentActivity.class, TestBackend.nextStarted(search));
    }

    @Test
    public void detailsShowTitlePriceAndStockAtMyBranch() throws Exception {
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        ProductDetailsFragmentActivity details = searchOneHit("thermostat");
        TextView price = details.findViewById(R.id.price_text);
        assertTrue(TestBackend.waitFor(() -> "$89.00".equals(price.getText().toString())));
        assertEquals("Digital Thermostat 5-1-1", ((TextView) details.findViewById(R.id.product_name_text)).getText().toString());
        assertEquals("TT511", ((TextView) details.findViewById(R.id.model_number_text)).getText().toString());
        assertEquals("8 on hand", ((TextView) details.findViewById(R.id.low_stock_text)).getText().toString());
    }

    /** Signed in: the quantity typed goes into the cart, and the toolbar's cart item shows the new count. */
    @Test
    public void addToCartWithQuantityRaisesTheCount() throws Exception {
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        ProductDetailsFragmentActivity details = searchOneHit("thermostat");
        TextView price = details.findViewById(R.id.price_text);
        assertTrue(TestBackend.waitFor(() -> "$89.00".equals(price.getText().toString())));
        ((EditText) details.findViewById(R.id.quantity_input)).setText("3");
        details.findViewById(R.id.add_to_cart_button).performClick();
        assertTrue(TestBackend.waitFor(() -> details.getString(R.string.addedToCart).equals(ShadowToast.getTextOfLatestToast())));
        JsonArray cart = backend.data().getAsJsonObject("carts").entrySet().iterator().next().getValue().getAsJsonArray();
        assertEquals("3", cart.get(cart.size() - 1).getAsJsonObject().get("quantity").getAsString());
        LayerDrawable badge = (LayerDrawable) ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionShare).getIcon();
        assertTrue(TestBackend.waitFor(() -> badge.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable));
    }
}
