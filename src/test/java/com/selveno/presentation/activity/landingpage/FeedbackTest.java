/*
 * Tests feedback in two ways. From home's contact row, it fills in FeedbackActivity's form, whose
 * fields it finds by walking the view tree. An empty message must keep the screen open, while a
 * full one must finish it and reach the back end. rateOnHome finds the RatingBar in the dialog
 * that home shows, calls its listener with a star count and returns the next started intent. Two
 * stars lead to feedback carrying that rating, and three stars lead to the store page.
 */
package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.es.CEdev.R;
import com.google.gson.JsonObject;
import com.selveno.presentation.activity.FeedbackActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;
import backend.TestBackend;

/**
 * Feedback from the drawer's contact row: an empty message is refused, a full one is sent; the
 * rate-app prompt on home: a low rating opens feedback with its stars, a high one the store.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    /**
     * Collects every view of the given type into found, the parent before its children; returning
     * found lets callers take get(0) directly.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // The instanceof check in the condition ends the loop at once for a view that has no
        // children, before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void emptyMessageIsRefusedAndAFullOneReachesTheBackEnd() throws Exception {
        HomePageActivity home = HomeTest.openHome();
        home.findViewById(R.id.contact_row).performClick();
        Intent intent = TestBackend.nextStarted(home);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        View form = feedback.findViewById(R.id.frame_body);
        // The rating is set first, so the empty message is the only thing missing on the first
        // send.
        views(form, RatingBar.class, new ArrayList<>()).get(0).setRating(4);
        Button send = form.findViewById(R.id.feedback_send);
        send.performClick();
        // Still open: the empty message stopped the send.
        assertFalse(feedback.isFinishing());

        List<EditText> fields = views(form, EditText.class, new ArrayList<>());
        // The fields come in tree order: index 0 takes the message, index 1 the e-mail.
        fields.get(0).setText("The branch stock card is handy.");
        fields.get(1).setText("pat.lee@example.com");
        send.performClick();
        assertTrue(feedback.isFinishing());
        // Waits for the feedback key to appear, then checks its first entry.
        assertTrue(TestBackend.waitFor(() -> backend.data().has("feedback")));
        JsonObject sent = backend.data().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("The branch stock card is handy.", sent.get("message").getAsString());
        assertEquals(4, sent.get("rating").getAsInt());
    }

    /** Taps the given stars in the rate-app prompt that home shows; returns what it started. */
    private static Intent rateOnHome(int stars) throws Exception {
        HomePageActivity home = HomeTest.openHome();
        // Searches only dialogs that are showing and takes the first RatingBar among them; get()
        // throws if there is none.
        RatingBar bar = ShadowDialog.getShownDialogs().stream().filter(android.app.Dialog::isShowing)
                .flatMap(d -> views(d.getWindow().getDecorView(), RatingBar.class, new ArrayList<>()).stream())
                .findFirst().get();
        // Calls the listener directly with fromUser true, as a user's tap would, instead of
        // simulating touches.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void lowRatingOpensFeedbackWithItsStars() throws Exception {
        Intent intent = rateOnHome(2);
        // The started intent tells feedback that it came from the rate-app prompt.
        assertEquals("RateApp popup", intent.getStringExtra("pageComingFromName"));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        RatingBar rating = views(feedback.findViewById(R.id.frame_body), RatingBar.class, new ArrayList<>()).get(0);
        assertEquals(2f, rating.getRating(), 0f);
    }

    @Test
    public void ratingAtTheMinimumOpensTheStore() throws Exception {
        // Three stars is the lowest rating that goes to the store: a market URI for the app's own
        // package, while two stars opened feedback.
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
                rateOnHome(3).getDataString());
    }
}
