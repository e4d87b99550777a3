/*
 * Hosts the daily giveaway profile and prizes screens. Static helpers build the launch intent with
 * currentFragment set to dg_profile. onCreate picks a screen from the intent data, or else that
 * extra, and asks GiveawayService for its data. Each load attaches one-shot listeners to the
 * service's result and error streams before sending the request. The result goes into a fragment
 * as a serializable argument, and the fragment is added to frame_body on the UI thread. onDestroy
 * releases any listeners still attached.
 */
package com.selveno.presentation.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.selveno.presentation.coreFragments.DailyGiveawayPrizesFragment;
import com.selveno.presentation.coreFragments.DailyGiveawayProfileFragment;
import com.es.CEdev.listeners.FragmentListener;

import api.ValidationListener;
import com.es.CEdev.models.giveaway.GiveawayPrizes;
import giveaway.GiveawayProfile;
import com.es.CEdev.services.GiveawayService;
import com.es.CEdev.utils.AppServices;

import rx.Subscription;

public class DailyGiveawayActivity extends BaseActivity implements FragmentListener, ValidationListener {

    private Activity hostActivity;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private GiveawayService giveawayService;
    private DailyGiveawayProfileFragment profileFragment;
    private DailyGiveawayPrizesFragment prizesFragment;

    /**
     * Either dg_profile or dg_prizes. It stays null when neither the intent data nor the extras
     * name a screen, and then nothing is loaded.
     */
    private String fragmentName;

    private Subscription profileLoadSubscription;
    private Subscription profileErrorSubscription;
    private Subscription prizesLoadSubscription;
    private Subscription prizesErrorSubscription;

    /**
     * Builds the intent that opens the giveaway profile (registration) screen; Back from it
     * returns to where it was opened from.
     */
    public static Intent getDailyGiveawayIntentToGoToRegister(Context context) {
        return getDailyGiveawayIntentToGoToRegister(context, false);
    }

    /**
     * Builds the intent that opens the giveaway profile (registration) screen.
     *
     * @param launchHomeActivityOnBack whether Back should lead to the home page
     */
    public static Intent getDailyGiveawayIntentToGoToRegister(Context context, boolean launchHomeActivityOnBack) {
        Intent intent = new Intent(context, DailyGiveawayActivity.class);
        // onCreate reads this extra to load the profile. launchHomeActivityOnBack is only stored
        // in the intent here.
        intent.putExtra("currentFragment", "dg_profile");
        intent.putExtra("launchHomeActivityOnBack", launchHomeActivityOnBack);
        return intent;
    }

    /**
     * Opens the giveaway profile screen carrying the referral code the user arrived with.
     */
    public static void startWithReferral(Context context, String referralCode) {
        Intent intent = getDailyGiveawayIntentToGoToRegister(context, true);
        intent.putExtra("referralCode", referralCode);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        // Referral launches always pass launchHomeActivityOnBack as true.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Held so the load callbacks, which may run off the UI thread, can post fragment changes
        // and show the progress dialog.
        this.hostActivity = this;

        this.useNavigationIcon = false;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);
        setToolbarTitle(getResources().getString(R.string.daily_giveaway_title));
        setHomeButtonVisible(true);

        fragmentManager = getFragmentManager();

        giveawayService = AppServices.getInstance().getGiveawayService(this);
        profileFragment = new DailyGiveawayProfileFragment();
        prizesFragment = new DailyGiveawayPrizesFragment();

        // Intent data wins over extras. A link containing both names opens the profile, because
        // dg_profile is checked first.
        if (getIntent().getData() != null && getIntent().getData().toString().contains("dg_profile")) {
            this.fragmentName = "dg_profile";
        } else if (getIntent().getData() != null && getIntent().getData().toString().contains("dg_prizes")) {
            this.fragmentName = "dg_prizes";
        } else if (getIntent().getExtras() != null && getIntent().getExtras().getString("currentFragment") != null) {
            this.fragmentName = getIntent().getExtras().getString("currentFragment");
        }

        if ("dg_profile".equalsIgnoreCase(fragmentName)) {

            loadProfile();
        } else if ("dg_prizes".equalsIgnoreCase(fragmentName)) {

            loadPrizes();
        }
    }

    private void loadProfile() {

        // Both listeners are attached before requestProfile, and whichever fires first
        // unsubscribes both, so at most one profile screen is added per load.
        profileLoadSubscription = giveawayService.profileLoadObservable.subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object obj) {

                profileLoadSubscription.unsubscribe();
                profileErrorSubscription.unsubscribe();

                // getProfile runs on a new thread. showProfile then posts the fragment change to
                // the UI thread.
                new Thread(new Runnable() {
                    public void run() {

                        GiveawayProfile giveawayProfile = giveawayService.getProfile();
                        showProfile(giveawayProfile);
                    }
                }).start();
            }
        });
        profileErrorSubscription = giveawayService.profileErrorObservable.subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {

                profileLoadSubscription.unsubscribe();
                profileErrorSubscription.unsubscribe();
                // The error item is cast to GiveawayProfile and shown as the profile. The error
                // stream must therefore emit a GiveawayProfile or null.
                showProfile((GiveawayProfile)o);
            }
        });
        giveawayService.requestProfile("");
    }

    private void showProfile(final GiveawayProfile giveawayProfile) {

        // The same fragment instance is reused, so any earlier arguments are cleared before the
        // new bundle replaces them.
        if (profileFragment.getArguments() != null) {
            profileFragment.getArguments().clear();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("dailyGiveawayProfile", giveawayProfile);
        profileFragment.setArguments(bundle);

        // The transaction is begun on the calling thread, which may be the background thread from
        // loadProfile. It is used inside addFragment on the UI thread.
        transaction = fragmentManager.beginTransaction();
        hostActivity.runOnUiThread(new Runnable() {
            public void run() {
                addFragment(transaction, profileFragment, true, "DailyGiveawayProfileFragment", R.id.frame_body);
            }
        });
    }

    private void showPrizes(GiveawayPrizes.PrizeList prizeList) {

        if (prizesFragment.getArguments() != null) {
            prizesFragment.getArguments().clear();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("dailyGiveawayPrizes", prizeList);
        prizesFragment.setArguments(bundle);

        transaction = fragmentManager.beginTransaction();
        hostActivity.runOnUiThread(new Runnable() {
            public void run() {
                addFragment(transaction, prizesFragment, true, "DailyGiveawayPrizesFragment", R.id.frame_body);
            }
        });
    }

    private void loadPrizes() {

        // Uses the same one-shot pattern as loadProfile. A progress dialog is shown before
        // requestPrizes and dismissed on either reply, and on error no screen is added.
        prizesLoadSubscription = giveawayService.prizesLoadObservable.subscribe(new rx.functions.Action1<GiveawayPrizes.PrizeList>() {
            @Override
            public void call(GiveawayPrizes.PrizeList prizeList) {

                prizesLoadSubscription.unsubscribe();
                prizesErrorSubscription.unsubscribe();
                AppServices.getInstance().getProgressDialog(hostActivity).dismiss();
                showPrizes(prizeList);
            }
        });
        prizesErrorSubscription = giveawayService.prizesErrorObservable.subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {

                prizesLoadSubscription.unsubscribe();
                prizesErrorSubscription.unsubscribe();
                AppServices.getInstance().getProgressDialog(hostActivity).dismiss();
            }
        });
        AppServices.getInstance().getProgressDialog(hostActivity).show(hostActivity);
        giveawayService.requestPrizes();
    }

    @Override
    public void onFragmentShown(String tag) {
        // Both screens set the same title.
        if (tag.equals("DailyGiveawayProfileFragment")) {

            setToolbarTitle(getResources().getString(R.string.daily_giveaway_title));
        }
        if (tag.equals("DailyGiveawayPrizesFragment")) {

            setToolbarTitle(getResources().getString(R.string.daily_giveaway_title));
        }
    }

    /** The giveaway fragments report being shown through onFailure (tag). */
    @Override
    public void onFailure(String tag) {
        onFragmentShown(tag);
    }

    /**
     * Success is handled the same way as failure: it sets the title for the tag.
     */
    @Override
    public void onSuccess(String tag) {
        onFragmentShown(tag);
    }

    @Override
    public void onFragmentPaused(String tag) {
    }

    @Override
    public void onFragmentHidden(String tag) {

    }

    @Override
    public void onSaveResult(Boolean isSaved) {

    }

    @Override
    protected void onDestroy() {
        // A handle is null if its load never ran. A handle is still live if the activity closes
        // before the reply arrives, so each one is released here.
        if (profileLoadSubscription != null) {
            profileLoadSubscription.unsubscribe();
        }
        if (profileErrorSubscription != null) {
            profileErrorSubscription.unsubscribe();
        }
        if (prizesLoadSubscription != null) {
            prizesLoadSubscription.unsubscribe();
        }
        if (prizesErrorSubscription != null) {
            prizesErrorSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected int getToolbarId() {
        return R.id.default_toolbar;
    }
}
