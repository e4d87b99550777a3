/*
 * Robolectric tests of QR payment against the back end SignedInTestBase starts once per class,
 * with the device key store installed before each test. They walk from the home tile through the
 * landing and scanner to the payment summary, then check its total and orders, the guest email
 * checks, the payment page it opens and the deletion of the code on back. Several assertions read
 * backend.data(), the back end's own JSON state, to check what the app sent or removed.
 */
package com.elvevo.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvevo.presentation.paymentsummary.PaymentSummaryActivity;
import com.elvevo.presentation.qrscan.ScannerQrPaymentActivity;
import com.elvevo.presentation.webpage.WebViewActivity;
import com.es.CEdev.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selveno.presentation.activity.ExpressOrderDetailsActivity;
import com.selveno.presentation.activity.landingpage.HomePageActivity;
import com.selveno.presentation.activity.landingpage.HomeTest;
import com.selveno.presentation.activity.landingpage.LandingPageActivity;
import com.selveno.presentation.activity.landingpage.SignInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.SignedInTestBase;
import backend.TestBackend;
import landing.LandingType;
import runner.StartRunnerSession;

/** QR payment: the scan from its landing, the payment summary, the payment page, the code's removal. */
@RunWith(RobolectricTestRunner.class)
public class QrPaymentTest extends SignedInTestBase {

    /**
     * The code each summary test opens; the first test also scans it and expects it back as the
     * summary's extra.
     */
    private static final String CODE = "QP,500100,7001";
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible, so its
        // views exist when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The payment summary of the code, as the scanner starts it, once its orders show. */
    private static PaymentSummaryActivity summary(Intent intent) throws Exception {
        PaymentSummaryActivity summary = open(PaymentSummaryActivity.class, intent);
        // The wait's result is ignored, so a summary whose orders never appear is still returned
        // and the test fails at a later assertion.
        TestBackend.waitFor(() -> summary.findViewById(R.id.paymentSummaryItemList) != null
                && ((RecyclerView) summary.findViewById(R.id.paymentSummaryItemList)).getChildCount() > 0);
        return summary;
    }

    private static PaymentSummaryActivity summary() throws Exception {
        // The last argument false is the opposite of the true passed by the standalone-flow test
        // below.
        return summary(PaymentSummaryActivity.Launcher.newIntent(RuntimeEnvironment.getApplication(), CODE, false));
    }

    @Test
    public void toolTileOpensTheScanWhoseCodeOpensItsSummary() throws Exception {
        HomePageActivity home = HomeTest.openHome();
        GridView grid = HomeTest.findCard(home, R.id.toolsGrid, null).findViewById(R.id.toolsGrid);
        // Clicks every tile labelled Pay; contentEquals compares the label's characters whatever
        // CharSequence type it is.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("Pay".contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.menuRowName)).getText())) {
                grid.getChildAt(i).findViewById(R.id.menuRowLayout).performClick();
            }
        }
        // Read at once, without a wait, so the tile is expected to start the landing during the
        // click.
        Intent landingIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(LandingType.QR_PAYMENTS, landingIntent.getBundleExtra("bundleKey").getSerializable("landingTypeKey"));
        LandingPageActivity landing = open(LandingPageActivity.class, landingIntent);
        TestBackend.waitFor(() -> HomeTest.findCard(landing, R.id.rowTitle, "Scan QR Code") != null);
        HomeTest.findCard(landing, R.id.rowTitle, "Scan QR Code").findViewById(R.id.rowContainer).performClick();
        Intent scanIntent = TestBackend.nextStarted(landing);
        assertEquals(ScannerQrPaymentActivity.class.getName(), scanIntent.getComponent().getClassName());

        // Granted before the scanner is built, so it starts with the camera permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ScannerQrPaymentActivity scanner = open(ScannerQrPaymentActivity.class, scanIntent);
        // Text that is not a payment code must start nothing: the looper runs for 100 ms and no
        // activity has been started.
        StartRunnerSession.scan(scanner, "not a payment code");
        TestBackend.settle(100);
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());
        StartRunnerSession.scan(scanner, CODE);
        Intent summary = TestBackend.nextStarted(scanner);
        assertEquals(PaymentSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The summary gets the scanned text unchanged under payment_summary_id.
        assertEquals(CODE, summary.getStringExtra("payment_summary_id"));
    }

    @Test
    public void summaryShowsTheCodesTotalAndOrders() throws Exception {
        PaymentSummaryActivity summary = summary();
        assertEquals("$412.85", ((TextView) summary.findViewById(R.id.ivPaymentSummaryQr)).getText().toString());
        RecyclerView orders = summary.findViewById(R.id.paymentSummaryItemList);
        // The adapter holds two orders; only the first bound row's order number is checked.
        assertEquals(2, orders.getAdapter().getItemCount());
        assertEquals("S1043377", ((TextView) orders.getChildAt(0).findViewById(R.id.payment_order_number)).getText().toString());
    }

    @Test
    public void signedInCustomersOrderRowOpensTheExpressOrder() throws Exception {
        // Signs in before the summary is opened, so it is built for a signed-in customer.
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        PaymentSummaryActivity summary = summary();
        RecyclerView orders = summary.findViewById(R.id.paymentSummaryItemList);
        // The tap waits until the second row shows its arrow.
        TestBackend.waitFor(() -> orders.getChildAt(1).findViewById(R.id.payment_order_arrow).getVisibility() == View.VISIBLE);
        orders.getChildAt(1).performClick();
        Intent details = TestBackend.nextStarted(summary);
        assertEquals(ExpressOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void guestsEmailFieldStartsEmpty() throws Exception {
        PaymentSummaryActivity summary = summary();
        // Waits for the order-list group to show, then checks that nothing was filled into the
        // email field.
        assertTrue(TestBackend.waitFor(() -> summary.findViewById(R.id.paymentSummaryViewOrderListGroup).getVisibility() == View.VISIBLE));
        assertEquals("", ((EditText) summary.findViewById(R.id.etPaymentSummaryEmail)).getText().toString());
    }

    @Test
    public void guestEmailIsCheckedInTheFieldAndByTheServer() throws Exception {
        PaymentSummaryActivity summary = summary();
        EditText email = summary.findViewById(R.id.etPaymentSummaryEmail);
        Button pay = summary.findViewById(R.id.paymentSummaryContinue);
        // An incomplete address is rejected in the field itself: the button is disabled and the
        // field shows an error.
        email.setText("pat.lee@");
        assertFalse(pay.isEnabled());
        assertNotNull(email.getError());

        email.setText("buyer@mailinator.example");
        assertTrue(pay.isEnabled());
        // This address passes the field check, so the click reaches the server, whose rejection
        // sets an error on the field; no activity is started.
        pay.performClick();
        assertTrue(TestBackend.waitFor(() -> email.getError() != null));
        assertEquals(null, shadowOf(summary).getNextStartedActivity());
    }

    @Test
    public void continueOpensThePaymentPageWhichStaysUnpaid() throws Exception {
        PaymentSummaryActivity summary = summary();
        ((EditText) summary.findViewById(R.id.etPaymentSummaryEmail)).setText("buyer@example.com");
        summary.findViewById(R.id.paymentSummaryContinue).performClick();
        Intent page = TestBackend.nextStarted(summary);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

        // The page the app just requested is the last entry of paymentPages in the back end's
        // data.
        JsonArray pages = backend.data().getAsJsonArray("paymentPages");
        JsonObject issued = pages.get(pages.size() - 1).getAsJsonObject();
        assertEquals("buyer@example.com", issued.getAsJsonObject("customer").get("email").getAsString());
        WebViewActivity web = open(WebViewActivity.class, page);
        ViewGroup root = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The loaded URL is the back end's payment page with the issued token as query parameter.
        assertEquals(backend.url() + "payment/payment?token=" + issued.get("token").getAsString(),
                shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl());
        // Opening the page leaves the status the back end holds unchanged.
        assertEquals("unpaid", issued.get("status").getAsString());
    }

    /**
     * Whether the back end still lists the code among its qrPayments entries, compared by exact
     * string.
     */
    private static boolean codeKept(String code) {
        for (JsonElement e : backend.data().getAsJsonArray("qrPayments")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backInTheStandaloneFlowDeletesTheCode() throws Exception {
        String code = "QP,500200,7002";
        // true selects the standalone flow, in which back deletes the code.
        PaymentSummaryActivity summary = summary(PaymentSummaryActivity.Launcher.newIntent(RuntimeEnvironment.getApplication(), code, true));
        assertTrue(codeKept(code));
        summary.onBackPressed();
        // Polls for up to about 6 s until the back end no longer lists the code.
        assertTrue(TestBackend.waitFor(() -> !codeKept(code)));
    }
}
