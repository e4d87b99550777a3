package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.locator.ServiceLocator;
import backend.StandInBackend;
import com.es.CEdev.R;
import com.es.CEdev.activities.OnboardActivity;
import com.selveno.presentation.activity.landingpage.HomePageActivity;
import landing.LandingType;
import preferences.AppPreferences;

/** The start: the launcher's session check and where it sends each kind of user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static StandInBackend backend;

    /** The app reads the back end's address when it starts, so the back end comes up first. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = StandInBackend.start(0);
        String url = backend.url();
        System.setProperty("app.backend.url", url.substring(0, url.length() - 1));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("app.backend.url");
    }

    /** Runs the main looper and lets background work finish until the splash starts a screen. */
    static Intent nextScreen(Activity splash) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void newUserIsShownTheOnboardingFirstPage() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextScreen(splash);
        assertNotNull(next);
        assertEquals(OnboardActivity.class.getName(), next.getComponent().getClassName());
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = onboard.findViewById(R.id.VIEW_PAGER);
        assertEquals(0, pager.getCurrentItem());
        TextView header = pager.getChildAt(0).findViewById(R.id.onboarding_header);
        assertTrue(header.isShown());
        assertTrue(header.getText().length() > 0);
    }

    @Test
    public void userWithStoredProfileIsSentHome() throws Exception {
        ServiceLocator.get(AppPreferences.class).setUserId(RuntimeEnvironment.getApplication(), 1001);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextScreen(splash);
        assertNotNull(next);
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        Bundle bundle = next.getBundleExtra("bundleKey");
        assertEquals(LandingType.HOME, bundle.getSerializable("landingTypeKey"));
    }
}
