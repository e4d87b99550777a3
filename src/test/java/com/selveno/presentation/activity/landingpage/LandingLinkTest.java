package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.es.CEdev.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.TestBackend;
import landing.LandingType;

/** A home card's LaunchCE link opens the landing page it names. */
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
        ResolveInfo match = home.getPackageManager().resolveActivity(link, 0);
        assertEquals(LandingPageActivity.class.getName(), match.activityInfo.name);
        LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class, link).setup().get();
        assertEquals(LandingType.PRODUCT, page.getLandingType());
        assertTrue(TestBackend.waitFor(() -> HomeTest.findCard(page, R.id.menu_card_title, "Parts lists") != null));
    }
}
