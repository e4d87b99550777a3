/*
 * Opens the P-T calculator the way the system does for a link, by resolving a VIEW intent against
 * the manifest, and checks the results it computes from its bundled refrigerant data. open, page
 * and share find the tab pages and the share action through the fragment managers and the options
 * menu, so the tests click no tabs. Results appear as the EditText values change, with no
 * calculate button, so each test reads ptResult right after setText.
 */
package com.es.CEdev.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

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
import com.selveno.presentation.coreFragments.PtCalculatorFragment;
import com.selveno.presentation.coreFragments.PtCalculatorTabFragment;

/** The P-T calculator on the refrigerant data it ships with, opened by the calculators' links. */
@RunWith(RobolectricTestRunner.class)
public class PtCalculatorTest {

    /**
     * Held so a test can read the calculators card's link from the backend data.
     */
    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    /** The calculator as the system starts it for a calculators card's link. */
    private static PtCalculatorActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolution uses the intent filters declared in the manifest, so a link the manifest
        // doesn't route fails the next assert.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(PtCalculatorActivity.class.getName(), target.activityInfo.name);
        // Made explicit like the intent the system delivers once it picks the activity, so the
        // activity sees the link's data.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        PtCalculatorActivity calculator = Robolectric.buildActivity(PtCalculatorActivity.class, intent).setup().get();
        // Idling the main looper runs posted fragment transactions, so the tab pages exist when
        // page() looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return calculator;
    }

    /**
     * Finds a tab page by its tabPosition field, not by pager order; returns null when no attached
     * page has that position.
     */
    private static View page(PtCalculatorActivity calculator, int position) {
        PtCalculatorFragment host = (PtCalculatorFragment) calculator.getSupportFragmentManager()
                .findFragmentByTag(PtCalculatorFragment.TAG);
        for (Fragment page : host.getChildFragmentManager().getFragments()) {
            // Every child fragment is cast, so a host child of another type would throw
            // ClassCastException here.
            if (((PtCalculatorTabFragment) page).tabPosition == position) {
                return page.getView();
            }
        }
        return null;
    }

    private static Intent share(PtCalculatorActivity calculator) {
        Menu menu = shadowOf(calculator).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals compares against the CharSequence title, and hidden items are skipped,
            // so the share shown only with a result is the one clicked.
            if (item.isVisible() && "Share".contentEquals(item.getTitle())) {
                menu.performIdentifierAction(item.getItemId(), 0);
            }
        }
        // Null when no share item was clicked or the click started nothing, which the empty-result
        // case relies on.
        return shadowOf(calculator).getNextStartedActivity();
    }

    @Test
    public void calculatorsCardLinkOpensCalculatorThatGivesSaturationTemperature() {
        // The link is the first layout of the calcs module in the backend data, the same link the
        // card opens.
        String link = backend.data().getAsJsonObject("modules").getAsJsonObject("calcs").getAsJsonArray("layouts")
                .get(0).getAsJsonObject().getAsJsonObject("data").get("link").getAsString();

        // R-410A comes first; at 118.8 psig its saturated liquid is at 40 °F, its vapor a little above.
        View chart = page(open(link), 0);
        ((EditText) chart.findViewById(R.id.ptFirstValue)).setText("118.8");
        // R-410A is the default first refrigerant, so no refrigerant is chosen before typing the
        // pressure.
        assertEquals("R-410A at 118.8 psig: liquid 40.0 °F, vapor 40.2 °F",
                ((TextView) chart.findViewById(R.id.ptResult)).getText().toString());
    }

    @Test
    public void subcoolLinkGivesSubcoolingOfLinePressureAndTemperature() {
        // The subcool path selects the third tab on open.
        PtCalculatorActivity calculator = open("LaunchCE://PTCalculator/subcool");
        assertEquals(2, ((TabLayout) calculator.findViewById(R.id.tabLayout))
                .getSelectedTabPosition());
        View subcool = page(calculator, 2);
        ((EditText) subcool.findViewById(R.id.ptFirstValue)).setText("318.5");
        ((EditText) subcool.findViewById(R.id.ptSecondValue)).setText("90");
        // Line pressure 318.5 psig saturates at 100.0 °F; line temperature 90 °F gives subcooling
        // 100.0 − 90 = 10.0 °F.
        assertEquals("R-410A: saturation 100.0 °F, subcooling 10.0 °F",
                ((TextView) subcool.findViewById(R.id.ptResult)).getText().toString());
    }

    @Test
    public void shareSendsTheResultOnlyOnceThereIsOne() {
        PtCalculatorActivity calculator = open("LaunchCE://PTCalculator");
        View chart = page(calculator, 0);
        // With no input there is no result, so the share item stays hidden.
        assertEquals("", ((TextView) chart.findViewById(R.id.ptResult)).getText().toString());
        assertNull(share(calculator));

        ((EditText) chart.findViewById(R.id.ptFirstValue)).setText("118.8");
        Intent sent = share(calculator);
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The subject is the refrigerant name and the text is the same line ptResult shows.
        assertEquals("R-410A", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("R-410A at 118.8 psig: liquid 40.0 °F, vapor 40.2 °F", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void detailsShowTheSelectedRefrigerantsData() {
        PtCalculatorActivity calculator = open("LaunchCE://PTCalculator");
        // Details replace the tabs with the selected refrigerant's data; idling commits that
        // transaction.
        calculator.findViewById(R.id.detailsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("R-410A", ((TextView) calculator.findViewById(R.id.refrigerantDetailsName)).getText().toString());
        assertEquals("Composition (mass): R-32 50% / R-125 50%",
                ((TextView) calculator.findViewById(R.id.refrigerantDetailsLine3)).getText().toString());

        // Back pops the details, so the tab layout is found again.
        calculator.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(calculator.findViewById(R.id.tabLayout));
    }
}
