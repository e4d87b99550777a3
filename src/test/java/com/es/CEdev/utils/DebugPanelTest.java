/*
 * Opens the debug panel from the documents page's drawer and checks that picking a preview date
 * saves it and that clearing removes it. The date label opens a DatePickerDialog; its positive
 * button stores the date in AppPreferences, its neutral button clears it, and the label follows
 * either way.
 */
package com.es.CEdev.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.contractor.web.Utility;
import app.locator.ServiceLocator;
import app.settings.AppSettings;
import backend.TestBackend;
import com.es.CEdev.R;
import com.selveno.presentation.activity.landingpage.DocumentsPageActivity;
import landing.LandingType;
import preferences.AppPreferences;

/** The debug panel from the drawer: the preview date the landing pages send is picked and cleared. */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The returned backend isn't kept because this test reads only preferences and views.
        TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    /**
     * Each click on the label opens a new dialog, so the latest dialog is the one just shown.
     */
    private static DatePickerDialog pickDate(ContractorAssistDebugPanel panel) {
        panel.findViewById(R.id.date_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void previewDatePickedIsSavedAndClearRemovesIt() {
        Bundle bundle = new Bundle();
        // The documents page reads its landing type from a bundle nested under bundleKey.
        bundle.putSerializable("landingTypeKey", LandingType.DOCUMENTS);
        DocumentsPageActivity page = Robolectric.buildActivity(DocumentsPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocumentsPageActivity.class)
                        .putExtra("bundleKey", bundle)).setup().get();
        NavigationView drawer = page.findViewById(R.id.nav_view);
        // True only when the drawer handles the debug item.
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_debug, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The panel is started through the application, so its intent is read from the
        // application's shadow.
        Intent debug = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContractorAssistDebugPanel panel = Robolectric.buildActivity(ContractorAssistDebugPanel.class, debug).setup().get();
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences preferences = ServiceLocator.get(AppPreferences.class);

        DatePickerDialog picker = pickDate(panel);
        // updateDate takes a zero-based month, so month 0 appears as 01 in the saved string.
        picker.updateDate(2027, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String saved = preferences.getShowPreviewDate(context);
        // The saved value is a date-time string; only its date part is fixed, since the time part
        // depends on when the pick happens.
        assertTrue(saved.startsWith("2027-01-15T"));
        assertTrue(preferences.isPassPreviewDate(context));
        // The panel also writes the saved value to AppSettings.lastErrorMessage, and clearing
        // empties it.
        assertEquals(saved, AppSettings.lastErrorMessage);
        TextView date = panel.findViewById(R.id.date_label);
        // The label shows the saved value as Utility.formatApiDate renders it.
        assertEquals(Utility.formatApiDate(context, saved), date.getText().toString());

        // The neutral button of a newly opened picker clears the date instead of choosing one.
        pickDate(panel).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", preferences.getShowPreviewDate(context));
        assertFalse(preferences.isPassPreviewDate(context));
        assertEquals("", AppSettings.lastErrorMessage);
        assertEquals("", date.getText().toString());
    }
}
