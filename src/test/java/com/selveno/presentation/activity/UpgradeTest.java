package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.locator.ServiceLocator;
import backend.StandInBackend;
import backend.TestBackend;
import com.es.CEdev.R;
import com.es.CEdev.utils.AppServices;
import com.selveno.presentation.activity.landingpage.HomePageActivity;
import preferences.AppPreferences;

/** The upgrade page: Continue saves the branch nearest the device, sends the user's settings, opens home. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Kept so the test can read what the upgrade screen sent into the back end's data.
     */
    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // AppServices lives as long as the process; this test's application starts with a new one.
        Field services = AppServices.class.getDeclaredField("instance");
        // Lets the write succeed even if the field is not public; passing null as the target in
        // set(null, null) is how a static field is written.
        services.setAccessible(true);
        services.set(null, null);
        backend = TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void continueSavesTheNearestBranchAndOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceLocator.get(AppPreferences.class).setUserId(app, 1001);
        // The coarse location permission and the passive provider's last known fix below are the
        // device position that the screen can read to pick the nearest branch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(39.7725);
        here.setLongitude(-89.6870);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        upgrade.findViewById(R.id.btn_upgrading_continue).performClick();
        Intent home = TestBackend.nextStarted(upgrade);
        assertNotNull(home);
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        Map<String, Object> branch = ServiceLocator.get(AppPreferences.class).getMyBranchLocationMap(app);
        // The branch id is kept as the string "102" under the my_branch_id key, not as a number.
        assertEquals("102", branch.get("my_branch_id"));
        JsonObject user = backend.data().getAsJsonObject("users").getAsJsonObject("1001");
        // The user's settings reached the back end, stored under the user id "1001".
        assertEquals("android", user.get("device_type").getAsString());
    }
}
