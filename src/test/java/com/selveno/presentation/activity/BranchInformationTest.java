/*
 * Drives the branch screen the way its callers start it and checks the branches it lists, shows
 * and saves against a test backend started once for the class. Each test builds the activity
 * through the app navigator's intent plus extras that pick the fragment and mode, then acts on the
 * views and polls with TestBackend.waitFor until the asynchronous answer arrives. The search
 * helpers first wait for the screen's own first lookup so a stale answer cannot replace the user's
 * results. Map pins are captured by handing the maps library dynamic proxies that record markers.
 * Saved state is read back from AppPreferences and from the backend's JSON data.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selveno.presentation.coreFragments.BranchMapViewFragment;
import ha.GoogleMapWrapper;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.locator.ServiceLocator;
import backend.StandInBackend;
import backend.TestBackend;
import com.es.CEdev.R;
import com.es.CEdev.activities.OnboardActivity;
import com.selveno.domain.models.branchInformation.DataBranchInformation;
import com.selveno.presentation.activity.landingpage.HomePageActivity;
import landing.LandingType;
import preferences.AppPreferences;
import ui.AppNavigator;

/** Branches: look up by address or location, details with hours, make my branch, change branch. */
@RunWith(RobolectricTestRunner.class)
public class BranchInformationTest {

    /**
     * Shared by all tests in the class so they can read what the app wrote to the backend's data,
     * such as a user's preferred branch.
     */
    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started before any activity is built, because every screen here loads branches from it
        // as soon as it is set up.
        backend = TestBackend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    /** The branch screen as its callers start it: home's branch card, settings, search, a link. */
    private static ActivityController<BranchInformationActivity> open(Bundle extras) {
        // The intent comes from the registered AppNavigator, so the test opens the screen with the
        // same action and flags the app uses; the extras then choose the fragment and mode.
        Intent intent = ServiceLocator.get(AppNavigator.class)
                .branchInformationIntent(RuntimeEnvironment.getApplication()).putExtras(extras);
        // setup() runs create, start, resume and visible, so the fragment named by the extras is
        // attached before the test looks up its views.
        return Robolectric.buildActivity(BranchInformationActivity.class, intent).setup();
    }

    private static Bundle lookup() {
        Bundle extras = new Bundle();
        // With "branchLookup" the screen opens on the search list rather than a branch's details.
        extras.putString("currentFragment", "branchLookup");
        return extras;
    }

    /** Types the address and presses Enter; the list once it holds the branches found for it. */
    private static ListView search(Activity screen, String address, String nearest) throws InterruptedException {
        // enter() waits for the first lookup before typing, so the wait in listed() can only be
        // satisfied by the answer to this search or by the first list if it already starts with
        // the same name.
        enter(screen, address);
        return listed(screen, nearest);
    }

    /** The screen's own first lookup has answered before the user searches, so it can't answer last. */
    private static void firstLookupAnswered(Activity screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.list_branches);
        // The count must exceed one because row 0 is the user's branch, so one item alone does not
        // prove a lookup has filled the list.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
    }

    private static void enter(Activity screen, String address) throws InterruptedException {
        // Typing before the first lookup answers would let that answer arrive after the search's
        // and overwrite the list.
        firstLookupAnswered(screen);
        EditText field = screen.findViewById(R.id.searchField);
        field.setText(address);
        // Enter is sent as a down and an up event, as a keyboard would, so a listener acting on
        // either one fires.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static ListView listed(Activity screen, String nearest) throws InterruptedException {
        ListView list = screen.findViewById(R.id.list_branches);
        // Besides having rows, the first branch must be the expected nearest one, which tells this
        // search's result apart from a list that starts with another branch.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
                && nearest.equals(((DataBranchInformation) list.getAdapter().getItem(0)).branchName));
        return list;
    }

    /** Row i of the list shows item i - 1; row 0 is the user's branch. */
    private static DataBranchInformation row(ListView list, int i) {
        // For example row(list, 1) reads item 0, the nearest branch, and a click at position 2 in
        // the tests selects item 1.
        return (DataBranchInformation) list.getAdapter().getItem(i - 1);
    }

    @Test
    public void addressListsBranchesNearestFirstAndARowOpensItsDetails() throws Exception {
        ActivityController<BranchInformationActivity> controller = open(lookup());
        BranchInformationActivity screen = controller.get();
        // 62704 is expected to list Westside first, then Downtown, then Lakeshore, each farther
        // away.
        ListView list = search(screen, "62704", "Westside Supply");
        // The screen's first list (around its default point) also starts with Westside, hundreds of miles off.
        assertTrue(TestBackend.waitFor(() -> row(list, 1).distance < 100));
        assertEquals("Westside Supply", row(list, 1).branchName);
        assertEquals("Downtown Supply", row(list, 2).branchName);
        assertEquals("Lakeshore Supply", row(list, 3).branchName);
        assertTrue(row(list, 1).distance < row(list, 2).distance && row(list, 2).distance < row(list, 3).distance);

        // Position 2 is item 1, Downtown Supply, which the details screen later shows as branch
        // 101.
        list.performItemClick(null, 2, 2);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals("branchDetails", details.getStringExtra("currentFragment"));
        // The flags must be exactly FLAG_ACTIVITY_SINGLE_TOP, so the same activity receives the
        // intent instead of a second copy being stacked.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, details.getFlags());
        // The screen on top takes the intent as a new one and shows the branch it carries.
        controller.newIntent(details);
        assertTrue(TestBackend.waitFor(() -> screen.findViewById(R.id.branch_name) != null
                && "Downtown Supply".contentEquals(((TextView) screen.findViewById(R.id.branch_name)).getText())));
        // The info line is built from the branch number and the distance to one decimal, for
        // example a distance of 1.26 gives "Branch 101 - 1.3 mi".
        assertEquals(String.format(Locale.getDefault(), "Branch 101 - %.1f mi", row(list, 2).distance),
                ((TextView) screen.findViewById(R.id.branch_info_text)).getText().toString());
    }

    /** Onboarding's ZIP lookup answers once: a later lookup by address chooses no branch. */
    @Test
    public void lookupAfterOnboardingLeavesTheBranchAsItWas() throws Exception {
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        onboard.findViewById(R.id.PRIMARY_BUTTON).performClick();
        // Each settle gives the onboarding step time to move on before the next button is pressed.
        TestBackend.settle(200);
        onboard.findViewById(R.id.SECONDARY_BUTTON).performClick();
        TestBackend.settle(200);
        ((EditText) onboard.findViewById(R.id.ZIP_INPUT)).setText("99999");
        onboard.findViewById(R.id.PRIMARY_BUTTON).performClick();
        TestBackend.settle(1000);
        search(open(lookup()).get(), "62704", "Westside Supply");
        TestBackend.settle(500);
        // The later address search must not have saved a branch, so the stored branch id is still
        // empty.
        assertEquals("", ServiceLocator.get(AppPreferences.class).getMyBranchId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void currentLocationListsTheBranchesAroundIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and a last known passive location is set, so the
        // screen can read a position without asking the user.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(41.88);
        here.setLongitude(-87.62);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        BranchInformationActivity screen = open(lookup()).get();
        firstLookupAnswered(screen);
        // The search button with an empty field searches around the device's location, whose
        // nearest branch is expected to be Lakeshore.
        screen.findViewById(R.id.searchButton).performClick();
        ListView list = listed(screen, "Lakeshore Supply");
        assertEquals("Lakeshore Supply", row(list, 1).branchName);
        assertEquals("Downtown Supply", row(list, 2).branchName);
    }

    @Test
    public void addressThatCannotBeFoundShowsTheNoBranchesError() throws Exception {
        BranchInformationActivity screen = open(lookup()).get();
        // 00000 is an address the backend finds no branches for.
        enter(screen, "00000");
        TextView error = screen.findViewById(R.id.text_error);
        // The error view is only checked once it is actually shown, since the lookup answers
        // asynchronously.
        assertTrue(TestBackend.waitFor(error::isShown));
        assertEquals(screen.getString(resources.StringIds.DataNoBranchesFoundErrorMsg), error.getText().toString());
    }

    @Test
    public void makeMyBranchSavesItHereAndAtTheBackEndAndHomeShowsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // User 1001 is the backend record that the make-my-branch call is expected to update.
        ServiceLocator.get(AppPreferences.class).setUserId(app, 1001);
        Bundle extras = new Bundle();
        extras.putString("currentFragment", "branchDetails");
        // "branchDetails" with id 102 opens that branch's details directly, without a search
        // first.
        extras.putString("branchDetailsId", "102");
        BranchInformationActivity screen = open(extras).get();
        TextView monday = screen.findViewById(R.id.monday_hours);
        // Hours fill in only after the details load, so Monday's text being non-empty marks the
        // end of the load.
        assertTrue(TestBackend.waitFor(() -> monday.getText().length() > 0));
        assertEquals("7:00 AM - 5:00 PM", monday.getText().toString());
        assertEquals("8:00 AM - 12:00 PM", ((TextView) screen.findViewById(R.id.saturday_hours)).getText().toString());
        // A day with no hours shows the app's "closed" string instead of a time range.
        assertEquals(screen.getString(R.string.closed), ((TextView) screen.findViewById(R.id.sunday_hours)).getText().toString());

        screen.findViewById(R.id.branch_action_button).performClick();
        // The local preference is checked right after the click with no wait, so it is saved
        // synchronously; the backend update is polled for below.
        assertEquals("102", ServiceLocator.get(AppPreferences.class).getMyBranchId(app));
        JsonObject user = backend.data().getAsJsonObject("users").getAsJsonObject("1001");
        assertTrue(TestBackend.waitFor(() -> user.has("preferred_branch")));
        assertEquals("102", user.get("preferred_branch").getAsString());

        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.HOME);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(app, HomePageActivity.class).putExtra("bundleKey", bundle)).setup().get();
        // The home page is built afresh and its branch card must show the saved branch 102,
        // Westside Supply.
        assertTrue(TestBackend.waitFor(() -> branchCardName(home) != null
                && "Westside Supply".contentEquals(branchCardName(home).getText())));
    }

    /**
     * Scrolls the home page's cards one position at a time until a branch card's name view is laid
     * out, and returns the first one found, or null if there is no list, no adapter, or no branch
     * card.
     */
    private static TextView branchCardName(HomePageActivity home) {
        RecyclerView cards = home.findViewById(R.id.recycler_view);
        for (int i = 0; cards != null && cards.getAdapter() != null && i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            // Idling the main looper lets the RecyclerView lay out the card scrolled to, so
            // findViewById can see it.
            shadowOf(Looper.getMainLooper()).idle();
            View name = cards.findViewById(R.id.branch_tab_name);
            if (name != null) {
                return (TextView) name;
            }
        }
        return null;
    }

    /**
     * The map tab pins the branches found. Google Maps cannot run here, so the map is one whose
     * remote side (the maps library's delegates) only records the markers it is given.
     */
    @Test
    public void mapTabPinsTheBranchesFound() throws Exception {
        List<MarkerOptions> pins = new ArrayList<>();
        // Both factories get recording proxies before the screen is built, so any descriptor or
        // camera update the map fragment creates goes through them instead of the real library.
        BitmapDescriptorFactory.zza(mapsSide(zzi.class, pins));
        CameraUpdateFactory.zza(mapsSide(ICameraUpdateFactoryDelegate.class, pins));
        BranchInformationActivity screen = open(lookup()).get();
        // Only the map tab receives onMapReady, with a GoogleMap whose delegate is a recording
        // proxy; this happens before the search so every marker added for its result lands in
        // pins.
        for (Fragment tab : screen.branchTabsFragment.getChildFragmentManager().getFragments()) {
            if (tab instanceof BranchMapViewFragment) {
                ((BranchMapViewFragment) tab).onMapReady(new GoogleMapWrapper(new GoogleMap(mapsSide(IGoogleMapDelegate.class, pins))));
            }
        }
        search(screen, "62701", "Downtown Supply");
        // Four pins are expected, titled by branch id in this order, the first at latitude 39.799.
        assertTrue(TestBackend.waitFor(() -> pins.size() == 4));
        assertEquals(Arrays.asList("101", "102", "201", "301"),
                pins.stream().map(MarkerOptions::getTitle).collect(Collectors.toList()));
        assertEquals(39.799, pins.get(0).getPosition().latitude, 1e-6);
    }

    /**
     * Builds a dynamic proxy for the maps interface that appends the MarkerOptions of every
     * addMarker call to pins and otherwise does nothing. Methods returning IObjectWrapper get a
     * wrapper around the method's name so callers receive a non-null object. Boolean, int and
     * float results get false or zero, because a proxy returning null for a primitive return type
     * throws; any other return type gets null.
     */
    private static <T> T mapsSide(Class<T> type, List<MarkerOptions> pins) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("addMarker")) {
                pins.add((MarkerOptions) args[0]);
            }
            Class<?> answer = method.getReturnType();
            if (answer == IObjectWrapper.class) {
                return ObjectWrapper.wrap(method.getName());
            }
            return answer == boolean.class ? (Object) false : answer == int.class ? (Object) 0
                    : answer == float.class ? (Object) 0f : null;
        }));
    }

    /** A BranchDetails link (a card's or a message's) opens that branch's details. */
    @Test
    public void branchDetailsLinkOpensTheBranch() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchCE://BranchDetails?q=201"));
        // Resolving through the package manager confirms the manifest routes this link scheme and
        // path to the branch screen.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(BranchInformationActivity.class.getName(), handler.activityInfo.name);
        // The link itself is the launch intent, so the screen must read the branch id from the
        // query, here 201, expected to be Lakeshore Supply.
        BranchInformationActivity screen = Robolectric.buildActivity(BranchInformationActivity.class, link).setup().get();
        TextView name = screen.findViewById(R.id.branch_name);
        assertTrue(TestBackend.waitFor(() -> "Lakeshore Supply".contentEquals(name.getText())));
    }

    /** Search's "change branch": the tapped branch becomes the user's and its name goes back. */
    @Test
    public void changeBranchModeReturnsTheChosenBranchToTheCaller() throws Exception {
        Bundle extras = lookup();
        // Change-branch mode with close-on-result makes a tap choose the branch and finish the
        // screen instead of opening details.
        extras.putString("branchLookupModeKey", "branchLookupChangeBranch");
        extras.putBoolean("closeOnResultKey", true);
        BranchInformationActivity screen = open(extras).get();
        ListView list = search(screen, "62701", "Downtown Supply");
        // Near 62701 the list starts with Downtown, so position 2 is item 1, Westside Supply,
        // branch 102.
        list.performItemClick(null, 2, 2);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Westside Supply", shadowOf(screen).getResultIntent().getStringExtra("changedBranchName"));
        assertEquals("102", ServiceLocator.get(AppPreferences.class).getMyBranchId(RuntimeEnvironment.getApplication()));
    }
}
