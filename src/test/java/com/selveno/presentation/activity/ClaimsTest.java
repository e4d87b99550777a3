package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.TestBackend;
import com.es.CEdev.R;
import com.selveno.presentation.activity.landingpage.ClaimsPageActivity;
import com.selveno.presentation.activity.landingpage.SignInTest;
import landing.LandingType;
import runner.DeviceKeyStore;

/** Warranty claims, from the claims landing's tiles. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Before
    public void signedIn() throws Exception {
        DeviceKeyStore.install();
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
    }

    /** The claims landing as the warranty landing's claims card opens it; a tile's screen. */
    private static ClaimsFragmentActivity openTile(String title) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.CLAIMS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClaimsPageActivity.class)
                .putExtra("bundleKey", bundle);
        ClaimsPageActivity landing = Robolectric.buildActivity(ClaimsPageActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> landing.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) landing.findViewById(R.id.recycler_view)).getChildCount() > 1);
        View tile = labelled(landing.findViewById(R.id.recycler_view), R.id.rowSubtitle, title);
        while (tile.getId() != R.id.rowContainer) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        Intent next = TestBackend.nextStarted(landing);
        return Robolectric.buildActivity(ClaimsFragmentActivity.class, next).setup().get();
    }

    /** Saves the claims portal's credentials on the settings screen. */
    private static ClaimsFragmentActivity savePortalCredentials(String password) throws InterruptedException {
        ClaimsFragmentActivity settings = openTile(RuntimeEnvironment.getApplication().getString(R.string.claimSettingsTitle));
        ((EditText) settings.findViewById(R.id.field_one_input)).setText("SB-4410");
        ((EditText) settings.findViewById(R.id.field_two_input)).setText("Lee Heating and Air");
        ((EditText) settings.findViewById(R.id.password_input)).setText(password);
        ((EditText) settings.findViewById(R.id.token_input)).setText("pat.lee@example.com");
        settings.findViewById(R.id.submit_button).performClick();
        TestBackend.settle(1500);
        return settings;
    }

    /** The text box of the form field with this label. */
    private static EditText field(Activity activity, String label) {
        View form = labelled(activity.findViewById(R.id.VIEW_PAGER), R.id.form_label, label);
        return (EditText) ((View) form.getParent().getParent()).findViewById(R.id.form_input);
    }

    private static Spinner dropdown(Activity activity, String title) {
        View form = labelled(activity.findViewById(R.id.VIEW_PAGER), R.id.dropdown_title, title);
        return ((View) form.getParent().getParent()).findViewById(R.id.dropdown_spinner);
    }

    private static View labelled(View root, int id, String text) {
        if (root.getId() == id && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = labelled(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tab(ClaimsFragmentActivity form, int page) {
        ((ViewPager) form.findViewById(R.id.VIEW_PAGER)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filledClaimIsSubmittedAndApproved() throws Exception {
        savePortalCredentials("portal-2026");
        ClaimsFragmentActivity form = openTile(RuntimeEnvironment.getApplication().getString(R.string.startClaimTitle));
        TestBackend.settle(500);
        EditText serial = field(form, "Serial number");
        serial.setText("W1234567");
        serial.getOnFocusChangeListener().onFocusChange(serial, false);
        assertTrue(TestBackend.waitFor(() -> "NC-24AC636".equals(field(form, "Model number").getText().toString())));
        field(form, "Service explanation").setText("Outdoor fan motor seized, replaced the motor");

        tab(form, 1);
        assertEquals("Ortega", field(form, "Last name").getText().toString());
        assertEquals("Springfield", field(form, "City").getText().toString());
        dropdown(form, "Application type").setSelection(1);

        tab(form, 2);
        form.findViewById(R.id.claim_parts_add).performClick();
        ((EditText) form.findViewById(R.id.claim_part_failed_mpn)).setText("HC39GE237");
        ((EditText) form.findViewById(R.id.claim_part_failed_qty)).setText("1");
        ((EditText) form.findViewById(R.id.claim_part_replacement_mpn)).setText("HC39GE238");
        ((EditText) form.findViewById(R.id.claim_part_replacement_qty)).setText("1");

        tab(form, 3);
        Spinner codes = dropdown(form, "Causal part defect code");
        assertTrue(TestBackend.waitFor(() -> codes.getCount() == 3));
        codes.setSelection(1);
        field(form, "Labor hours").setText("2");
        shadowOf(Looper.getMainLooper()).idle();

        form.findViewById(R.id.SAVE_BUTTON).performClick();
        assertTrue(TestBackend.waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("SUBMIT_ERROR_DIALOG_TAG") != null));
        View result = ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("SUBMIT_ERROR_DIALOG_TAG")).getDialog()
                .findViewById(R.id.STATUS_TEXT);
        assertEquals("Approved", ((TextView) result).getText().toString());
    }
}
