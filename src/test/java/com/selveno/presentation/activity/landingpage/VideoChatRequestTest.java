/*
 * Drives the signed-in app under Robolectric from the home drawer to the video-chat request form,
 * and checks what reaches the test back end. openForm signs in, follows the drawer item and then
 * the landing page's request card, and fills every field but the description. Each step replays
 * the intent the previous activity started into a freshly built activity. submit types the
 * description, clicks send and polls until the back end's supportCases object grows by one. The
 * tests check the stored case fields, the success dialog, that the lookup leaves no observers
 * behind, the dialog shown for a short description, and the upload of two generated photos to the
 * new case.
 */
package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.es.CEdev.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.contractor.SearchController;
import app.locator.ServiceLocator;
import backend.SignedInTestBase;
import backend.TestBackend;
import selveno.raldalix.presentation.ui.addimages.UploadImagesActivity;
import selveno.raldalix.presentation.ui.videochatform.RaldalixRequestVideoChatFormActivity;

/** Signed in, the drawer's video-chat landing: the request form creates a case, and photos go to it. */
@RunWith(RobolectricTestRunner.class)
public class VideoChatRequestTest extends SignedInTestBase {

    /**
     * Counts the cases the back end holds, giving 0 before any case exists so that the before and
     * after comparisons also work on an empty back end.
     */
    private static int cases() {
        return backend.data().has("supportCases") ? backend.data().getAsJsonObject("supportCases").size() : 0;
    }

    private static void type(Activity form, int field, String text) {
        ((TextInputLayout) form.findViewById(field)).getEditText().setText(text);
    }

    private static String text(Activity form, int field) {
        return ((TextInputLayout) form.findViewById(field)).getEditText().getText().toString();
    }

    private static String dialogMessage() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.md_text_message)).getText().toString();
    }

    /** Drawer's video-chat row → the landing's dashboard card → the form, filled but for the description. */
    private static RaldalixRequestVideoChatFormActivity openForm() throws Exception {
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        HomePageActivity home = HomeTest.openHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_raldalix, 0);
        // Takes the intent the drawer action started, so the landing page can be built from
        // exactly what the app launched.
        Intent intent = TestBackend.nextStarted(home);
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class, intent).setup().get();
        // The dashboard card appears only after loading, so it is polled for rather than looked up
        // once.
        assertTrue(TestBackend.waitFor(() -> HomeTest.findCard(landing, R.id.wingman_dashboard_request, null) != null));
        HomeTest.findCard(landing, R.id.wingman_dashboard_request, null).findViewById(R.id.wingman_dashboard_request).performClick();
        RaldalixRequestVideoChatFormActivity form = Robolectric.buildActivity(RaldalixRequestVideoChatFormActivity.class,
                TestBackend.nextStarted(landing)).setup().get();
        // Waiting on the first name confirms that the prefill has finished before the other
        // prefilled fields are read directly.
        assertTrue(TestBackend.waitFor(() -> "Pat".equals(text(form, R.id.tilFirstName))));
        assertEquals("Lee", text(form, R.id.tilLastName));
        assertEquals("Lee Heating & Air", text(form, R.id.tilCompany));
        type(form, R.id.tilPhoneNumber, "(217) 555-0142");
        type(form, R.id.tilModelNumber, "NC-24AC636");
        type(form, R.id.tilSerialNumber, "W1234567");
        ((CheckBox) form.findViewById(R.id.termsCheckBox)).setChecked(true);
        // The description stays empty, so each test decides what to send.
        return form;
    }

    /** The form sent with this description; the created case's id once the back end holds it. */
    private static String submit(RaldalixRequestVideoChatFormActivity form, String description) throws Exception {
        int before = cases();
        type(form, R.id.tilCaseDescription, description);
        form.findViewById(R.id.submitButton).performClick();
        // Blocks until exactly one new case exists, so a send that produces no case fails this
        // assertion.
        assertTrue(TestBackend.waitFor(() -> cases() == before + 1));
        // Gson's JsonObject keeps keys in insertion order, so the new case is the key at index
        // before; with 2 cases already stored, its id is the third key, at index 2.
        return new ArrayList<>(backend.data().getAsJsonObject("supportCases").keySet()).get(before);
    }

    /**
     * Checks the mapping from form fields to stored case fields: the description is stored as
     * comment, and the sign-in email as contactEmail.
     */
    @Test
    public void completeFormCreatesTheCaseWithThePhone() throws Exception {
        RaldalixRequestVideoChatFormActivity form = openForm();
        String id = submit(form, "Blower runs but the unit does not cool.");
        JsonObject sent = backend.data().getAsJsonObject("supportCases").getAsJsonObject(id);
        assertEquals("Blower runs but the unit does not cool.", sent.get("comment").getAsString());
        assertEquals("(217) 555-0142", sent.get("phoneNumber").getAsString());
        assertEquals("pat.lee@example.com", sent.get("contactEmail").getAsString());
        assertEquals("Lee Heating & Air", sent.get("accountName").getAsString());
        assertEquals("NC-24AC636", sent.get("modelNumber").getAsString());
        assertEquals("W1234567", sent.get("serialNumber").getAsString());
        // Only the first ten characters of the success text are compared, so the shown message
        // need only begin with them; substring throws if that resource ever gets shorter than ten
        // characters.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && dialogMessage().startsWith(form.getString(R.string.raldalix_videochat_form_success_message_content_text).substring(0, 10))));
    }

    @Test
    public void serialLookupLeavesNoListenersOnTheSearch() throws Exception {
        RaldalixRequestVideoChatFormActivity form = openForm();
        SearchController search = ServiceLocator.get(SearchController.class);
        type(form, R.id.tilSerialNumber, "");
        EditText serial = ((TextInputLayout) form.findViewById(R.id.tilModelNumber)).getEditText();
        serial.setText("W1234567");
        // Calling the focus listener with false acts as the user leaving the field, which is what
        // starts the lookup this test waits on.
        serial.getOnFocusChangeListener().onFocusChange(serial, false);
        assertTrue(TestBackend.waitFor(() -> "NC-24AC636".equals(text(form, R.id.tilSerialNumber))));
        // After the lookup result has landed, none of the four result streams on the shared
        // SearchController may still hold an observer.
        assertFalse(search.entitlement.hasObservers() || search.entitlementError.hasObservers()
                || search.entitlementNotFound.hasObservers() || search.entitlementHttpError.hasObservers());
    }

    @Test
    public void shortDescriptionShowsItsDialogAndSendsNothing() throws Exception {
        RaldalixRequestVideoChatFormActivity form = openForm();
        int before = cases();
        // The raw text is 10 characters long including the padding; trimmed, "No cool" is 7.
        type(form, R.id.tilCaseDescription, "  No cool ");
        form.findViewById(R.id.submitButton).performClick();
        // There is no condition to poll for when nothing should be sent, so the test waits a fixed
        // time and then checks that the count is unchanged.
        TestBackend.settle(300);
        assertEquals(String.format(form.getString(R.string.raldalix_videochat_form_case_description_error_text), 10), dialogMessage());
        assertEquals(before, cases());
    }

    @Test
    public void twoPhotosUploadToTheCase() throws Exception {
        RaldalixRequestVideoChatFormActivity form = openForm();
        String id = submit(form, "Compressor hums and trips the breaker.");
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.md_button_negative).performClick();
        Intent intent = TestBackend.nextStarted(form);
        assertEquals(id, intent.getStringExtra("raldalix_salesforce_case_id"));
        UploadImagesActivity upload = Robolectric.buildActivity(UploadImagesActivity.class, intent).setup().get();
        // Every ImageView under the container is gathered in depth-first order, and the first two
        // are used as the photo slots.
        List<ImageView> slots = views(upload.findViewById(R.id.fragment_container), ImageView.class, new ArrayList<>());
        for (int i = 0; i < 2; i++) {
            slots.get(i).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // Each slot gets its own content URI, ending in 70 and then 71.
            Uri photo = Uri.parse("content://media/external/images/media/" + (70 + i));
            // The content resolver hands back a generated 640 by 480 JPEG for that URI, so the
            // activity has a real image to decode.
            shadowOf(upload.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg(640, 480)));
            // Returns the picker result as if the user had chosen this photo.
            shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
            TestBackend.settle(200);
        }
        // The first Button under the container is taken as the upload action.
        views(upload.findViewById(R.id.fragment_container), Button.class, new ArrayList<>()).get(0).performClick();
        // The activity finishing marks the end of the upload, and only then is the case's images
        // array expected to hold both photos.
        assertTrue(TestBackend.waitFor(upload::isFinishing));
        assertEquals(2, backend.data().getAsJsonObject("supportCases").getAsJsonObject(id).getAsJsonArray("images").size());
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank RGB image of the given size through ImageIO's built-in "jpg" writer.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * Walks the tree in pre-order, adding a matching view before its children, and collects into
     * the passed list, which is also returned; for a view that is not a ViewGroup, the loop
     * condition fails at once.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }
}
