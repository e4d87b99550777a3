/*
 * Drives the settings screen through Robolectric against a TestBackend that is started once for
 * the class, and checks that each setting survives closing and reopening the screen. Every test
 * reaches the screen through openSettings, which opens home and follows its settings menu item.
 * The notification tests go further, through orderStatusSettings and switchAt, to reach single
 * subscription switches. The backend's JSON is shared by every test in the class through the
 * static backend field. Checks read that data or reopen the screen rather than trusting the view
 * that was just changed.
 */
package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Switch;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.google.gson.JsonObject;
import com.selveno.presentation.activity.BranchInformationActivity;
import com.selveno.presentation.activity.SettingPageActivity;
import com.selveno.presentation.activity.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.locator.ServiceLocator;
import backend.StandInBackend;
import backend.TestBackend;
import preferences.AppPreferences;

/**
 * Settings from home's options menu: the registered user's values, a market change kept; the
 * notifications row's order-status notification subscriptions, saved and read back; a language
 * chosen restarts the app into it; the biometric switch kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Started once for the whole class by startBackend. Tests read its live JSON through data() to
     * confirm what the screens sent.
     */
    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs before any test, so the home screen that openSettings opens has a backend to talk
        // to.
        backend = TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        // Stops the shared backend once, after the last test of the class.
        TestBackend.stop();
    }

    /**
     * Home's options menu only records an intent and does not start the screen, so the intent is
     * read back from the shadow, checked to target SettingPageActivity, then built and taken to
     * resumed with setup(). Each call gives a separate screen, which is how tests check values
     * read back after closing one.
     */
    private static ActivityController<SettingPageActivity> openSettings() throws Exception {
        HomePageActivity home = HomeTest.openHome();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingPageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingPageActivity.class, intent).setup();
    }

    /**
     * The value view is looked up inside the given section, because the user-id, market and
     * language sections all use the same rowValue id. A plain findViewById on the activity would
     * return only the first match.
     */
    private static String row(SettingPageActivity settings, int section, int value) {
        return ((TextView) settings.findViewById(section).findViewById(value)).getText().toString();
    }

    @Test
    public void marketChangeIsSavedAndShownOnReopening() throws Exception {
        // The user id is stored before the screen opens, so the user-id row shows 1001 and the
        // market change updates backend user 1001.
        ServiceLocator.get(AppPreferences.class).setUserId(RuntimeEnvironment.getApplication(), 1001);
        ActivityController<SettingPageActivity> controller = openSettings();
        SettingPageActivity settings = controller.get();
        assertEquals("1001", row(settings, R.id.userIdSection, R.id.rowValue));
        assertEquals("1.0.0", row(settings, R.id.appVersionSection, R.id.infoValue));

        // Index 1 in the market picker is expected to be CA, as the later checks confirm. The
        // screen answers by starting BranchInformationActivity.
        settings.findViewById(R.id.marketSection).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker.getListView()).performItemClick(1);
        Intent lookup = shadowOf(settings).getNextStartedActivity();
        assertEquals(BranchInformationActivity.class.getName(), lookup.getComponent().getClassName());
        // The first screen is destroyed before the second opens, so the reopened screen must get
        // the market from saved state rather than from this instance.
        controller.pause().stop().destroy();

        JsonObject user = backend.data().getAsJsonObject("users").getAsJsonObject("1001");
        // The update reaches the backend asynchronously, so the stored user is polled until
        // app_market is CA instead of being read once.
        assertTrue(TestBackend.waitFor(() -> "CA".equals(user.get("app_market").getAsString())));
        assertEquals("CA", row(openSettings().get(), R.id.marketSection, R.id.rowValue));
    }

    /** The notifications row, then its order-status button: the subscriptions' list, loaded. */
    private static RecyclerView orderStatusSettings() throws Exception {
        SettingPageActivity settings = openSettings().get();
        // The section's title view is the one clicked. settle(100) gives the screen time to show
        // the order-status button that is clicked next.
        settings.findViewById(R.id.notificationsSection).findViewById(R.id.rowTitle).performClick();
        TestBackend.settle(100);
        settings.findViewById(R.id.notifications_order_status).performClick();
        // Polls for both the list and at least one bound row, since the subscriptions load from
        // the backend and an empty list would make switchAt fail.
        assertTrue(TestBackend.waitFor(() -> settings.findViewById(R.id.notification_settings_list) != null
                && ((RecyclerView) settings.findViewById(R.id.notification_settings_list)).getChildCount() > 0));
        return settings.findViewById(R.id.notification_settings_list);
    }

    /** The switch of a row (headers, status options, delivery types in the stand-in's order). */
    private static android.widget.CompoundButton switchAt(RecyclerView list, int position) throws Exception {
        // Scrolling and then settling lets RecyclerView bind the row.
        // findViewHolderForAdapterPosition returns null for positions that aren't laid out, which
        // would throw below. The switch is taken as the row's first child, so changing the order
        // of the row layout's children breaks every caller.
        list.scrollToPosition(position);
        TestBackend.settle(60);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return (android.widget.CompoundButton) ((android.view.ViewGroup) row).getChildAt(0);
    }

    @Test
    public void orderStatusSubscriptionChangeIsSavedAndReadBack() throws Exception {
        RecyclerView list = orderStatusSettings();
        // Position 3 is the Shipped status option. The text check catches any shift in the order
        // of the backend's options before position 3 is toggled.
        assertEquals("Shipped", switchAt(list, 3).getText().toString());
        switchAt(list, 3).performClick();
        // Save sits outside the list, so it is looked up from the root view.
        list.getRootView().findViewById(R.id.notification_settings_save).performClick();
        assertTrue(TestBackend.waitFor(() -> "Notification settings saved".equals(ShadowToast.getTextOfLatestToast())));

        // A fresh settings screen and list are opened, so the checked state comes from the saved
        // subscriptions and not from the toggled view.
        assertTrue(switchAt(orderStatusSettings(), 3).isChecked());
    }

    @Test
    public void textMessagesWithoutConsentAreNotSaved() throws Exception {
        RecyclerView list = orderStatusSettings();
        // The copy is taken before any click because the backend's JsonObject is live and would
        // change with a save. Comparing against it afterward proves nothing was written.
        JsonObject kept = backend.data().getAsJsonObject("orderNotifications").deepCopy();
        // Text message row: the first delivery type, after the status options and the types header.
        switchAt(list, 5).performClick();
        list.getRootView().findViewById(R.id.notification_settings_save).performClick();
        // A rejected save gives no success toast to wait for, so a fixed 200 settle gives the
        // refusal message time to appear.
        TestBackend.settle(200);
        assertEquals("Please confirm that you agree to receive notifications.", ShadowToast.getTextOfLatestToast());
        assertEquals(kept, backend.data().getAsJsonObject("orderNotifications"));
    }

    @Test
    public void languageChosenIsSavedAndTheAppRestartsIntoIt() throws Exception {
        ServiceLocator.get(AppPreferences.class).setUserId(RuntimeEnvironment.getApplication(), 1001);
        ActivityController<SettingPageActivity> controller = openSettings();
        SettingPageActivity settings = controller.get();
        settings.findViewById(R.id.languageSection).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 1 in the language picker is expected to be Spanish, as the es and Español checks
        // below show.
        shadowOf(picker.getListView()).performItemClick(1);
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // getFlags must equal exactly these two flags, so adding any other flag to the restart
        // intent fails this check. Together the two flags make the splash start a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        controller.pause().stop().destroy();

        RuntimeEnvironment.setQualifiers("en"); // as a new process starts
        // Only create() is run, which is enough for the splash to apply a locale to its resources.
        // Because the qualifiers were reset to en just before, an es result shows the splash
        // applied the saved language itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).create().get();
        assertEquals("es", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Español", row(openSettings().get(), R.id.languageSection, R.id.rowValue));
    }

    @Test
    public void biometricSwitchIsSavedAndReadBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both the fingerprint feature and a secure keyguard are set before the screen opens.
        // Under these conditions the switch is expected to be shown and off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        ActivityController<SettingPageActivity> controller = openSettings();
        Switch biometric = controller.get().findViewById(R.id.biometricSwitch);
        assertTrue(biometric.isShown() && !biometric.isChecked());
        biometric.performClick();
        // The screen is torn down and a new one opened, so isChecked reflects the stored
        // preference.
        controller.pause().stop().destroy();
        assertTrue(((Switch) openSettings().get().findViewById(R.id.biometricSwitch)).isChecked());
    }
}
