package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.locator.ServiceLocator;
import backend.TestBackend;
import com.es.CEdev.R;
import com.es.CEdev.activities.OnboardActivity;
import com.selveno.presentation.activity.landingpage.HomePageActivity;
import landing.LandingType;
import preferences.AppPreferences;

/** The start: the launcher's session check and where it sends each kind of user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started here and stopped in stopBackend, so both tests talk to the same back end.
        TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void newUserIsShownTheOnboardingFirstPage() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestBackend.nextStarted(splash);
        assertNotNull(next);
        assertEquals(OnboardActivity.class.getName(), next.getComponent().getClassName());
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, next).setup().get();
        // Runs the work posted to the main thread, such as the pager adding its pages, so that the
        // child lookup below finds the first page.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = onboard.findViewById(R.id.VIEW_PAGER);
        assertEquals(0, pager.getCurrentItem());
        TextView header = pager.getChildAt(0).findViewById(R.id.onboarding_header);
        assertTrue(header.isShown());
        assertTrue(header.getText().length() > 0);
    }

    @Test
    public void userWithStoredProfileIsSentHome() throws Exception {
        // Storing user id 1001 before the splash is built is what moves its choice from onboarding
        // to home.
        ServiceLocator.get(AppPreferences.class).setUserId(RuntimeEnvironment.getApplication(), 1001);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestBackend.nextStarted(splash);
        assertNotNull(next);
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        // The landing type sits inside a Bundle under bundleKey rather than as a direct extra, so
        // it is read in two steps.
        Bundle bundle = next.getBundleExtra("bundleKey");
        assertEquals(LandingType.HOME, bundle.getSerializable("landingTypeKey"));
    }
}
