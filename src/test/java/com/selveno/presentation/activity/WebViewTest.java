/*
 * Opens the documents page, fires the drawer's customer-services item and follows the started
 * intent into WebViewActivity. It then checks the address that the activity's WebView loads. The
 * page is built from an Intent that carries a Bundle under bundleKey with landingTypeKey
 * DOCUMENTS, the same shape that StartTest reads from the launcher's intent.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;
import backend.TestBackend;
import com.es.CEdev.R;
import com.selveno.presentation.activity.landingpage.DocumentsPageActivity;
import landing.LandingType;

/** The in-app web view, opened from the drawer's links on the back end's pages. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void drawerCustomerServicesLinkLoadsTheShopPageInTheWebView() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.DOCUMENTS);
        DocumentsPageActivity page = Robolectric.buildActivity(DocumentsPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocumentsPageActivity.class)
                        .putExtra("bundleKey", bundle)).setup().get();
        NavigationView drawer = page.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when the item's action was handled, so false
        // means the drawer had no such action.
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_customerservices_menu_item, 0));
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shop).setup().get();
        WebView view = web.findViewById(R.id.webView);
        // The URL may be loaded after setup finishes, so the test polls until the shadow has
        // recorded one.
        assertTrue(TestBackend.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null));
        // The shop is the back end's address, tagged with the page's source.
        String loaded = shadowOf(view).getLastLoadedUrl();
        assertTrue(loaded.startsWith(backend.url().substring(0, backend.url().length() - 1) + "?"));
        // "%20" is the URL encoding of the space in "shop webview".
        assertTrue(loaded.contains("utm_campaign=shop%20webview"));
    }
}
