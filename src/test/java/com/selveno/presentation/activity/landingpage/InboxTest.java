/*
 * Reaches the inbox from home's drawer and builds it from the started intent. It then finds the
 * message list by searching the body frame, and checks the two messages, the unread badge and the
 * dialog a read message opens. A fresh home at the end shows the badge hidden, which proves
 * reading the message was recorded.
 */
package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.es.CEdev.R;
import com.google.android.material.navigation.NavigationView;
import com.selveno.presentation.activity.InboxActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.TestBackend;

/** The inbox from the drawer lists the back end's messages; the drawer's badge counts the unread. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start(0);
    }

    /**
     * Runs before each test: each media source is given a 500 ms length, so home's new-message
     * sound can play under Robolectric.
     */
    @Before
    public void deviceSounds() {
        // Home plays the new-message sound; Robolectric needs its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    /**
     * A depth-first search that returns the first ListView in child order, or null when there is
     * none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The badge is the inbox menu item's action view, read as a TextView.
     */
    private static TextView badge(HomePageActivity home) {
        return (TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_inbox).getActionView();
    }

    @Test
    public void inboxListsTheMessagesAndReadingOneClearsTheBadge() throws Exception {
        HomePageActivity home = HomeTest.openHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_inbox, 0);
        Intent intent = TestBackend.nextStarted(home);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
        ListView messages = list(inbox.findViewById(R.id.frame_body));
        assertTrue(TestBackend.waitFor(() -> messages.getAdapter().getCount() == 2));
        assertEquals("Spring tune-up parts in stock", messages.getAdapter().getItem(0).toString());
        // Of the two messages one is unread, so the drawer badge must read "1".
        assertTrue(TestBackend.waitFor(() -> "1".contentEquals(badge(home).getText())));

        // Clicking the first row opens an alert dialog showing that message's body.
        messages.performItemClick(messages.getChildAt(0), 0, 0);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Capacitors, contactors and filters are in stock at your branch.",
                shadowOf(shown).getMessage().toString());
        // A newly opened home reloads the count, and with nothing unread left its badge is GONE.
        assertEquals(View.GONE, badge(HomeTest.openHome()).getVisibility());
    }
}
