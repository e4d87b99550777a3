/*
 * LaunchCE links must resolve through the package manager's intent filters to LandingPageActivity,
 * and the page built from each link takes the landing type it names. The links come from three
 * places: a home card's click, a hand-built order-details view intent, and a push-opened broadcast
 * whose actions carry the link.
 */
package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.es.CEdev.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.TestBackend;
import landing.LandingType;

/** A home card's, an order's and an opened notification's LaunchCE link opens the landing page it names. */
@RunWith(RobolectricTestRunner.class)
public class LandingLinkTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void productsCardLinkOpensTheProductLanding() throws Exception {
        HomePageActivity home = HomeTest.openHome();
        HomeTest.findCard(home, R.id.menu_card_title, "Products").performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        // Resolving the recorded intent checks that the manifest's filters route this link to the
        // landing page.
        ResolveInfo match = home.getPackageManager().resolveActivity(link, 0);
        assertEquals(LandingPageActivity.class.getName(), match.activityInfo.name);
        LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class, link).setup().get();
        assertEquals(LandingType.PRODUCT, page.getLandingType());
        assertTrue(TestBackend.waitFor(() -> HomeTest.findCard(page, R.id.menu_card_title, "Parts lists") != null));
    }

    @Test
    public void orderDetailsLinkOpensTheOrdersLanding() throws Exception {
        // The query's q value carries the order number, and the link must map to the EXPRESS_ORDER
        // landing and show the order history.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchCE://OrderDetails?q=S1043377"));
        ResolveInfo match = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(LandingPageActivity.class.getName(), match.activityInfo.name);
        LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class, link).setup().get();
        assertEquals(LandingType.EXPRESS_ORDER, page.getLandingType());
        assertTrue(TestBackend.waitFor(() -> page.findViewById(R.id.order_history_title) != null));
    }

    @Test
    public void openedNotificationStartsItsLink() {
        Bundle push = new Bundle();
        push.putString("com.urbanairship.push.ALERT", "New parts lists");
        // The actions extra is a JSON object whose single entry holds the link the opened
        // notification should start.
        push.putString("com.urbanairship.actions", "{\"^d\": \"LaunchCE://EquipBOM\"}");
        // The broadcast is sent only to this app's package, so the app's own receiver handles it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.urbanairship.push.OPENED")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE", push));
        // Idling the main looper lets the receiver run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("LaunchCE://EquipBOM", started.getDataString());
    }
}
