package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.es.CEdev.R;
import com.es.CEdev.coreFragments.DailyGiveawayDialogFragment;
import com.es.CEdev.customViews.InputText;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selveno.presentation.activity.DailyGiveawayActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.contractor.web.AppUtils;
import app.locator.ServiceLocator;
import backend.SignedInTestBase;
import backend.TestBackend;
import preferences.AppPreferences;

/** The daily giveaway, signed in: its page from home's card, registration, a bonus entry, the leader board, home's popup. */
@RunWith(RobolectricTestRunner.class)
public class GiveawayTest extends SignedInTestBase {

    /** Signed in, home's giveaway card opens the giveaway page. */
    private static DailyGiveawayPageActivity openGiveawayPage() throws Exception {
        // Signing in comes first so that home, and the giveaway page reached from it, are the
        // signed-in versions the registration and bonus tests need.
        SignInTest.signIn("pat.lee@example.com", "hvac-2026");
        HomePageActivity home = HomeTest.openHome();
        HomeTest.findCard(home, R.id.giveaway_card_button, null).findViewById(R.id.giveaway_card_button).performClick();
        // The card click only records an intent. The page is then built from that intent, so it
        // gets the extras home put on it.
        Intent page = TestBackend.nextStarted(home);
        DailyGiveawayPageActivity giveaway = Robolectric.buildActivity(DailyGiveawayPageActivity.class, page).setup().get();
        // The leader board card appearing in the page's list is taken as the page having loaded
        // its content.
        TestBackend.waitFor(() -> HomeTest.findCard(giveaway, R.id.leaderMembers, null) != null);
        return giveaway;
    }

    /** The page's register card opens the registration form, filled but for the e-mail. */
    private static View openRegistration(Activity page) throws Exception {
        // The register card is found by its click area and tapped there, which starts the
        // registration form.
        HomeTest.findCard(page, R.id.imageModuleClickArea, null).findViewById(R.id.imageModuleClickArea).performClick();
        Intent register = TestBackend.nextStarted(page);
        DailyGiveawayActivity form = Robolectric.buildActivity(DailyGiveawayActivity.class, register).setup().get();
        // The job role list must hold more than one entry before the setSelection(1) below can
        // pick a role; position 1 is stored as "technician" in registrationSavesTheProfile.
        assertTrue(TestBackend.waitFor(() -> form.findViewById(R.id.jobRoleSpinner) != null
                && ((Spinner) form.findViewById(R.id.jobRoleSpinner)).getCount() > 1));
        ((InputText) form.findViewById(R.id.firstNameInput)).editText.setText("Pat");
        ((InputText) form.findViewById(R.id.lastNameInput)).editText.setText("Lee");
        ((InputText) form.findViewById(R.id.zipInput)).editText.setText("62701");
        ((Spinner) form.findViewById(R.id.jobRoleSpinner)).setSelection(1);
        android.widget.CheckBox optIn = form.findViewById(R.id.optInCheckBox);
        optIn.setChecked(true);
        // Lets queued UI work run so the filled values are in place before a caller taps submit.
        TestBackend.settle(100);
        // The root view lets callers find the e-mail input and the submit button by id on this
        // same form.
        return form.findViewById(R.id.submitButton).getRootView();
    }

    /**
     * Searches the back end's giveaway players one by one for this e-mail and returns null when
     * none match, which register relies on for a first registration.
     */
    private static JsonObject player(String email) {
        for (JsonElement e : backend.data().getAsJsonObject("giveaway").getAsJsonArray("players")) {
            if (e.getAsJsonObject().get("email").getAsString().equals(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void register(Activity page) throws Exception {
        View form = openRegistration(page);
        ((InputText) form.findViewById(R.id.emailInput)).editText.setText("pat.lee@example.com");
        // Keeps the current profile element so the wait below can spot a newly saved one by
        // reference (!=) rather than by content. With no player yet, earlier is null and any
        // stored profile counts.
        JsonElement earlier = player("pat.lee@example.com") == null ? null : player("pat.lee@example.com").get("profile");
        form.findViewById(R.id.submitButton).performClick();
        assertTrue(TestBackend.waitFor(() -> player("pat.lee@example.com") != null
                && player("pat.lee@example.com").get("profile") != earlier));
    }

    /**
     * The form's values reach the stored profile: the typed names and zip, spinner position 1 as
     * "technician", and the checked opt-in as true.
     */
    @Test
    public void registrationSavesTheProfile() throws Exception {
        register(openGiveawayPage());
        JsonObject profile = player("pat.lee@example.com").getAsJsonObject("profile");
        assertEquals("Pat", profile.get("first_name").getAsString());
        assertEquals("62701", profile.get("zip").getAsString());
        assertEquals("technician", profile.get("job_role").getAsString());
        assertTrue(profile.get("opted_in").getAsBoolean());
    }

    /**
     * A depth-first search for a TextView showing exactly this text. contentEquals compares
     * against the CharSequence, so styled text matches too, and the loop's instanceof test means a
     * view with no children is never cast.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A whitespace-only e-mail counts as blank. The emailRequired error dialog shows and the
     * stored players count stays the same, so nothing was saved.
     */
    @Test
    public void blankEmailShowsTheErrorAndSendsNothing() throws Exception {
        // Counted before the form opens, so a player added by the submit would show up as a larger
        // size.
        int players = backend.data().getAsJsonObject("giveaway").getAsJsonArray("players").size();
        View form = openRegistration(openGiveawayPage());
        ((InputText) form.findViewById(R.id.emailInput)).editText.setText(" ");
        form.findViewById(R.id.submitButton).performClick();
        TestBackend.settle(200);
        // The latest dialog is the one the submit raised; its decor view is searched because the
        // message's view id isn't fixed here.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertTrue(shows(error.getWindow().getDecorView(), form.getContext().getString(R.string.emailRequired)));
        assertEquals(players, backend.data().getAsJsonObject("giveaway").getAsJsonArray("players").size());
    }

    /**
     * A bonus tap adds exactly one stored entry. A freshly loaded page then shows that total both
     * in a leader board row and in the status line.
     */
    @Test
    public void bonusEntryRaisesTheEntriesTheLeaderBoardShows() throws Exception {
        DailyGiveawayPageActivity page = openGiveawayPage();
        register(page);
        // Read after registering, so it already includes any entries the registration gave. For
        // example, with before at 3 the row must read "4 entries" and the status "You have 4
        // entries".
        int before = player("pat.lee@example.com").get("entries").getAsInt();
        HomeTest.findCard(page, R.id.bonusTitle, null).findViewById(R.id.bonusClickLayout).performClick();
        assertTrue(TestBackend.waitFor(() -> player("pat.lee@example.com").get("entries").getAsInt() == before + 1));

        // A new page is built from the same intent rather than reusing the old one, so the board
        // comes from a fresh load that includes the bonus.
        DailyGiveawayPageActivity again = Robolectric.buildActivity(DailyGiveawayPageActivity.class, page.getIntent()).setup().get();
        assertTrue(TestBackend.waitFor(() -> HomeTest.findCard(again, R.id.leaderMembers, null) != null
                && ((ViewGroup) HomeTest.findCard(again, R.id.leaderMembers, null).findViewById(R.id.leaderMembers)).getChildCount() > 0));
        View card = HomeTest.findCard(again, R.id.leaderMembers, null);
        ViewGroup rows = card.findViewById(R.id.leaderMembers);
        boolean listed = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // With |= a row that matches both name and count sets listed, and later rows can't
            // clear it again.
            listed |= "Pat L.".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.leaderName)).getText())
                    && ((TextView) rows.getChildAt(i).findViewById(R.id.leaderEntries)).getText().toString().equals((before + 1) + " entries");
        }
        assertTrue(listed);
        assertEquals("You have " + (before + 1) + " entries", ((TextView) card.findViewById(R.id.leaderStatus)).getText().toString());
    }

    /**
     * The prize day picker lists one entry per stored prize, and picking position 1 shows that
     * prize's name.
     */
    @Test
    public void pagesPrizesCardOpensThePrizesListedByDay() throws Exception {
        DailyGiveawayPageActivity page = openGiveawayPage();
        HomeTest.findCard(page, R.id.menu_card_title, "Prizes").performClick();
        DailyGiveawayActivity prizes = Robolectric.buildActivity(DailyGiveawayActivity.class, TestBackend.nextStarted(page)).setup().get();
        assertTrue(TestBackend.waitFor(() -> prizes.findViewById(R.id.prizeDayPicker) != null));
        prizes.findViewById(R.id.prizeDayPicker).performClick();
        android.widget.ListView days = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(backend.data().getAsJsonObject("giveaway").getAsJsonArray("prizes").size(), days.getAdapter().getCount());
        // Clicks with no view, at position and id 1, which selects the second day in the list.
        days.performItemClick(null, 1, 1);
        TestBackend.settle(100);
        assertEquals("Digital manifold gauge set", ((TextView) prizes.findViewById(R.id.prizeName)).getText().toString());
    }

    /**
     * Days 11 to 13 must end in "th", even though their last digits 1 to 3 would otherwise call
     * for "st", "nd" and "rd".
     */
    @Test
    public void prizeDaysElevenToThirteenAreShownWithTh() throws Exception {
        // Prizes on the 11th, 12th and 13th besides the seeded ones.
        com.google.gson.JsonArray prizes = backend.data().getAsJsonObject("giveaway").getAsJsonArray("prizes");
        int seeded = prizes.size();
        for (int day = 11; day <= 13; day++) {
            // A deep copy of the first seeded prize, so each added prize is its own object and
            // only its date differs.
            JsonObject prize = prizes.get(0).getAsJsonObject().deepCopy();
            prize.addProperty("date", "2026-12-" + day + "T00:00:00.000Z");
            prizes.add(prize);
        }
        try {
            DailyGiveawayPageActivity page = openGiveawayPage();
            HomeTest.findCard(page, R.id.menu_card_title, "Prizes").performClick();
            DailyGiveawayActivity screen = Robolectric.buildActivity(DailyGiveawayActivity.class, TestBackend.nextStarted(page)).setup().get();
            assertTrue(TestBackend.waitFor(() -> screen.findViewById(R.id.prizeDayPicker) != null));
            screen.findViewById(R.id.prizeDayPicker).performClick();
            android.widget.ListView days = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // The added prizes were appended after the seeded ones, so they are expected at
            // positions seeded, seeded + 1 and seeded + 2.
            assertEquals("Friday, December 11th", days.getAdapter().getItem(seeded).toString());
            assertEquals("Saturday, December 12th", days.getAdapter().getItem(seeded + 1).toString());
            assertEquals("Sunday, December 13th", days.getAdapter().getItem(seeded + 2).toString());
            days.performItemClick(null, seeded + 2, seeded + 2);
            TestBackend.settle(100);
            assertEquals("Sunday, December 13th", ((TextView) screen.findViewById(R.id.prizeDate)).getText().toString());
        } finally {
            // Removes the three added prizes from the shared back-end data even when an assertion
            // failed, so later tests see only the seeded prizes.
            while (prizes.size() > seeded) {
                prizes.remove(seeded);
            }
        }
    }

    /** Popups shown on these home screens (a layout reaches every home screen still open). */
    private static long popups(HomePageActivity... homes) {
        // Gathers the fragments of every given home and counts the giveaway dialogs among them.
        // Passing every home still open catches a popup added to any of them.
        return java.util.Arrays.stream(homes).flatMap(h -> h.getSupportFragmentManager().getFragments().stream())
                .filter(f -> f instanceof DailyGiveawayDialogFragment).count();
    }

    /**
     * The first home shows the popup, and a second home opened right after adds none, so the total
     * stays 1. With the stored timestamp set 40 hours back, past the 36-hour window, a third home
     * shows it, bringing the total to 2.
     */
    @Test
    public void popupShowsOnceThenNotWithin36Hours() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HomePageActivity first = HomeTest.openHome();
        assertTrue(TestBackend.waitFor(() -> popups(first) == 1));
        HomePageActivity second = HomeTest.openHome();
        TestBackend.settle(200);
        assertEquals(1, popups(first, second));

        // The new timestamp is now minus 40 hours, stored in the app's API calendar format.
        Calendar earlier = AppUtils.getDefaultCalendar(context);
        earlier.add(Calendar.HOUR_OF_DAY, -40);
        ServiceLocator.get(AppPreferences.class).setDailyGiveAwayPopupTimeStamp(context, AppUtils.formatApiCalendar(context, earlier));
        HomePageActivity later = HomeTest.openHome();
        assertTrue(TestBackend.waitFor(() -> popups(first, second, later) == 2));
    }

    /**
     * Tapping "don't show again" removes the popup and stores the flag together with the current
     * game id. The test then sets the timestamp past the window and checks that the next home
     * still shows no popup.
     */
    @Test
    public void dontShowAgainKeepsThePopupAwayUntilTheNextGame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HomePageActivity first = HomeTest.openHome();
        assertTrue(TestBackend.waitFor(() -> popups(first) == 1));
        first.findViewById(R.id.dontShowAgainButton).performClick();
        assertTrue(TestBackend.waitFor(() -> popups(first) == 0));
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        assertTrue(prefs.isDailyGiveawayDontShowUntilNextGame(context));
        assertEquals("dg-2026-12", prefs.getDailyGiveAwayGameId(context));

        Calendar earlier = AppUtils.getDefaultCalendar(context);
        earlier.add(Calendar.HOUR_OF_DAY, -40);
        prefs.setDailyGiveAwayPopupTimeStamp(context, AppUtils.formatApiCalendar(context, earlier));
        HomePageActivity later = HomeTest.openHome();
        TestBackend.settle(200);
        assertEquals(0, popups(first, later));
    }
}
