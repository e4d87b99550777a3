/*
 * Drives onboarding through the real activities against the backend that TestBackend runs, then
 * checks the branch saved in AppPreferences and the user record the backend holds. Three tests
 * reach a branch: two by ZIP code, one by a granted location, and the ZIP path goes through
 * enterZip. Each test waits with TestBackend.waitFor or settle, because the branch lookup and the
 * registration finish asynchronously. One backend is shared by every test in the class, so the
 * users it records build up across tests.
 */
package com.es.CEdev.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.contractor.ContractorAssistController;
import app.locator.ServiceLocator;
import backend.StandInBackend;
import backend.TestBackend;
import com.es.CEdev.R;
import com.selveno.presentation.activity.SplashActivity;
import com.selveno.presentation.activity.landingpage.HomePageActivity;
import preferences.AppPreferences;

/** Onboarding by ZIP code: the code is checked, geocoded, and the nearest branch becomes the user's. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Shared by all tests so assertions can read the users the backend has recorded through
     * data().
     */
    private static StandInBackend backend;

    /**
     * Runs once before every test, because the activities call the backend from their first step.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    /** Intro, then skip the location step to the ZIP entry, and send the code. */
    private static OnboardActivity enterZip(String zip) throws InterruptedException {
        // setup() drives the activity to resumed, so the intro page's buttons can be clicked at
        // once.
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        // On the intro page the primary button moves on to the location step.
        onboard.findViewById(R.id.PRIMARY_BUTTON).performClick();
        // Pause lets the page change finish before the next click.
        TestBackend.settle(200);
        // With no location permission granted, the secondary button skips to the ZIP entry.
        onboard.findViewById(R.id.SECONDARY_BUTTON).performClick();
        TestBackend.settle(200);
        ((EditText) onboard.findViewById(R.id.ZIP_INPUT)).setText(zip);
        onboard.findViewById(R.id.PRIMARY_BUTTON).performClick();
        // The longer wait covers the ZIP check and geocoding round trip before the caller reads
        // the result.
        TestBackend.settle(1500);
        return onboard;
    }

    @Test
    public void zipCodeReachesPreferredBranchAndHome() throws Exception {
        OnboardActivity onboard = enterZip("62701");
        // After the ZIP is accepted this click finishes onboarding, which starts home.
        onboard.findViewById(R.id.PRIMARY_BUTTON).performClick();
        Intent home = TestBackend.nextStarted(onboard);
        assertNotNull(home);
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // Waits for the branch nearest ZIP 62701, which the backend answers as branch 101, to be
        // saved in the preferences.
        assertTrue(TestBackend.waitFor(() -> "101".equals(ServiceLocator.get(AppPreferences.class)
                .getMyBranchLocationMap(RuntimeEnvironment.getApplication()).get("my_branch_id"))));
        // The refused location permission still registers the device with its branch.
        JsonObject users = backend.data().getAsJsonObject("users");
        // Registration runs after the branch is saved, so the user record is polled until it has a
        // preferred branch.
        assertTrue(TestBackend.waitFor(() -> {
            int id = ServiceLocator.get(ContractorAssistController.class).getUserIdNumber();
            JsonObject user = users.getAsJsonObject(String.valueOf(id));
            // The id check excludes the default 0 before registration assigns one, so a record
            // under 0 can't pass.
            return id != 0 && user != null && user.has("preferred_branch");
        }));
        // The next start of the registered user opens home.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A fresh splash for a user who already has a branch skips onboarding and starts home
        // directly.
        Intent next = TestBackend.nextStarted(splash);
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Notifications allowed (Robolectric's default), no location permission: the opt-in is stored as granted. */
    @Test
    public void notificationStepStoresTheNotificationsAllowed() throws Exception {
        OnboardActivity onboard = enterZip("62701");
        onboard.findViewById(R.id.PRIMARY_BUTTON).performClick();
        // Read straight from the customerSession file, since that is where the step writes the
        // flag.
        android.content.SharedPreferences session = RuntimeEnvironment.getApplication()
                .getSharedPreferences("customerSession", Context.MODE_PRIVATE);
        // The flag is written asynchronously, so its presence is awaited before its value is read.
        assertTrue(TestBackend.waitFor(() -> session.contains("notification_granted")));
        assertTrue(session.getBoolean("notification_granted", false));
    }

    /** Location granted: the branch nearest the device's last fix becomes the user's. */
    @Test
    public void grantedLocationReachesNearestBranch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions makes the location step use the device position instead of
        // leading to the ZIP entry.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(41.88);
        here.setLongitude(-87.62);
        // The passive provider's last known location is the fix the app reads; the backend's
        // nearest branch to it is 201.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        onboard.findViewById(R.id.PRIMARY_BUTTON).performClick();
        TestBackend.settle(200);
        // Unlike enterZip, the primary button here accepts the location step, so no ZIP is
        // entered.
        onboard.findViewById(R.id.PRIMARY_BUTTON).performClick();
        assertTrue(TestBackend.waitFor(() -> "201".equals(
                ServiceLocator.get(AppPreferences.class).getMyBranchLocationMap(app).get("my_branch_id"))));
        // The notification step follows the branch; this click finishes onboarding.
        onboard.findViewById(R.id.PRIMARY_BUTTON).performClick();
        assertNotNull(TestBackend.nextStarted(onboard));
        // The new user is registered with the app's settings, then given the branch.
        JsonObject users = backend.data().getAsJsonObject("users");
        assertTrue(TestBackend.waitFor(() -> {
            JsonObject user = users.getAsJsonObject(String.valueOf(
                    ServiceLocator.get(ContractorAssistController.class).getUserIdNumber()));
            return user != null && user.has("preferred_branch");
        }));
        // Read again after the wait so the asserts see the record that has the preferred branch.
        JsonObject user = users.getAsJsonObject(String.valueOf(
                ServiceLocator.get(ContractorAssistController.class).getUserIdNumber()));
        assertEquals("android", user.get("device_type").getAsString());
        assertEquals("201", user.get("preferred_branch").getAsString());
    }

    @Test
    public void badZipCodeShowsTheError() throws Exception {
        // Four digits fail the ZIP check, so no branch lookup is made.
        OnboardActivity onboard = enterZip("1234");
        TextView error = onboard.findViewById(R.id.ERROR_TEXT);
        // Either the error or its container being shown counts, since the shown state can be set
        // on the parent.
        assertTrue(((View) error.getParent()).isShown() || error.isShown());
        assertEquals(onboard.getString(res.StringIds.INVALID_ZIP_ERROR), error.getText().toString());
    }
}
