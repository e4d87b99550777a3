/*
 * Shows an upgrade screen with a brand-dependent image and a continue button, and switches between
 * online and offline panels as connectivity changes. Continue starts onboarding tracking and makes
 * sure a branch with coordinates is saved, loading the user's branch first if needed. It then
 * searches for the nearest branch, saves it and starts data sync. While the screen is resumed, a
 * user-info update or failure clears the cache, completes onboarding and opens the home page,
 * finishing this screen. Session and connectivity subscriptions follow onResume and onPause, while
 * branch subscriptions end when their request completes.
 */
package com.selveno.presentation.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.es.CE.R;
import com.selveno.presentation.activity.landingpage.HomePageActivity;
import com.es.CEdev.enums.Brand;
import landing.LandingType;
import com.es.CEdev.managers.BranchManager;
import app.session.UserSession;
import com.es.CEdev.models.branch.Branch;
import com.es.CEdev.utils.AnalyticsUtils;
import com.es.CEdev.utils.AppConfig;
import com.es.CEdev.utils.AppServices;
import com.es.CEdev.utils.FontUtils;

public class UpgradeActivity extends AppCompatActivity {
    /**
     * Despite its name this is the BranchManager. It handles every branch load, save and
     * nearest-branch search on this screen.
     */
    private BranchManager upgradeController;
    private Button continueButton;
    private UserSession userSession;

    private Activity activity;
    private ImageView upgradingImage;
    private RelativeLayout onlineContainer;
    private RelativeLayout offlineContainer;
    private TextView offlineTitle;
    private TextView offlineDescription;
    private rx.Subscription onlineStatusSubscription;

    /**
     * upgradeSubscription and userInfoSubscription live from onResume to onPause.
     * branchSubscription and updateSubscription cover one nearest-branch search.
     */
    private rx.Subscription upgradeSubscription;
    private rx.Subscription branchSubscription;
    private rx.Subscription updateSubscription;
    private rx.Subscription userInfoSubscription;
    private rx.Subscription userBranchLoadedSubscription;
    private rx.Subscription userBranchFinishedSubscription;

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tracker is started before the user id is set on it.
            AppServices.getInstance().getOnboardingTracker(activity).start(activity);
            String userId = AppServices.getInstance().getUserPreferences().getUserId(activity);
            AppServices.getInstance().getOnboardingTracker(activity).setUserId(userId);
            Branch branchDetails = upgradeController.getSelectedBranch();
            // Without a saved branch that has coordinates, the user's branch is loaded first
            if (branchDetails == null || branchDetails.id == null || branchDetails.latitude == 0.0 || branchDetails.longitude == 0.0) {
                // Clears handlers left from an earlier tap, so repeated taps never leave two sets
                // of handlers subscribed.
                releaseUserBranchHandlers();
                userBranchLoadedSubscription = upgradeController.userBranchLoaded.subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object event) {
                        Branch branchDetails = (Branch) event;
                        upgradeController.saveBranch(branchDetails);
                    }
                });
                // Both handlers are subscribed before loadUserBranch starts, so an early event is
                // not missed. The finished event ends both of them and moves on to the
                // nearest-branch search.
                userBranchFinishedSubscription = upgradeController.userBranchRequestFinished.subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object event) {
                        releaseUserBranchHandlers();
                        findNearestBranch();
                    }
                });
                // Example: a saved branch at latitude 52.1 and longitude 0.0 counts as lacking
                // coordinates, so it triggers this load.
                upgradeController.loadUserBranch(userId);
            } else {
                findNearestBranch();
            }
        }
    };

    private rx.functions.Action1 onlineStatusHandler = new rx.functions.Action1() {
        @Override
        public void call(Object event) {
            Boolean isOnline = (Boolean) event;
            // Exactly one of the two panels is visible after each connectivity event.
            if (isOnline) {
                onlineContainer.setVisibility(View.VISIBLE);
                offlineContainer.setVisibility(View.GONE);
            } else {
                onlineContainer.setVisibility(View.GONE);
                offlineContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    private rx.functions.Action1 homeNavigationHandler = new rx.functions.Action1() {
        @Override
        public void call(Object event) {
            // Any userInfoUpdated event leads home, whatever its payload.
            goToHomePage();
        }
    };

    private rx.functions.Action1 userInfoErrorHandler = new rx.functions.Action1() {
        @Override
        public void call(Object event) {
            Throwable error = (Throwable) event;
            // The failure is logged with its message and the user is still sent home, so a failed
            // update does not keep them on this screen.
            AppServices.getInstance().getLogger(activity).log("updateUserInfoFailureHandler/", 'e', error.getMessage());
            goToHomePage();
        }
    };

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.upgrading_body);

        upgradeController = AppServices.getInstance().getBranchManager(this);
        userSession = AppServices.getInstance().getUserSession(getApplicationContext());
        activity = this;
        upgradingImage = (ImageView)(findViewById(R.id.iv_upgrading_image));
        String imagePath = "";
        // The BK and FCS brands get a different image variant. The brand is compared to the enum
        // names without regard to case.
        if(AppConfig.brand.equalsIgnoreCase(Brand.BK.toString()) ||
                AppConfig.brand.equalsIgnoreCase(Brand.FCS.toString())) {
            imagePath = "http://s7d2.scene7.com/is/image/ExampleCo/CA_Upgrade_8_2_ICP?wid=1024";
        } else {
            imagePath = "http://s7d2.scene7.com/is/image/ExampleCo/CA_Upgrade_8_2?wid=1024";
        }
        AppServices.getInstance().getImageLoader(this).loadUrl(this, imagePath, upgradingImage);
        continueButton = (Button)findViewById(R.id.btn_upgrading_continue);
        continueButton.setOnClickListener(continueClickListener);

        onlineContainer = (RelativeLayout)(findViewById(R.id.ll_onboarding_upgrade_online_container));
        offlineContainer = (RelativeLayout)(findViewById(R.id.rl_onboarding_offline_mode_container));
        offlineTitle = (TextView)(findViewById(R.id.tv_onboarding_offline_title));
        offlineDescription = (TextView)(findViewById(R.id.tv_onboarding_offline_description));
        offlineTitle.setTypeface(FontUtils.getDefaultTypeface(this));
        offlineDescription.setTypeface(FontUtils.getDefaultTypeface(this));
        // Preferences are initialized here, before continueClickListener reads the user id from
        // them.
        AppServices.getInstance().getUserPreferences().initialize(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.trackScreen(this, "ob upgrade user");
        // Subscribing here and unsubscribing in onPause keeps the session handlers from navigating
        // while the screen is paused.
        subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unsubscribe();
    }

    @Override
    protected void onDestroy() {
        releaseUserBranchHandlers();
        super.onDestroy();
    }

    private void releaseUserBranchHandlers() {
        if (userBranchLoadedSubscription != null) {
            userBranchLoadedSubscription.unsubscribe();
            userBranchLoadedSubscription = null;
        }
        if (userBranchFinishedSubscription != null) {
            userBranchFinishedSubscription.unsubscribe();
            userBranchFinishedSubscription = null;
        }
    }

    private void findNearestBranch() {
        branchSubscription = upgradeController.nearestBranchFound.subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object event) {
                // The first found event ends both search subscriptions, then the branch is saved
                // and data sync starts.
                branchSubscription.unsubscribe();
                updateSubscription.unsubscribe();
                Branch branchDetails = (Branch) event;
                upgradeController.saveBranch(branchDetails);
                AppServices.getInstance().getDataSync(activity).start();
            }
        });
        // Both handle fields are set before the search starts below, because whichever handler
        // runs first calls unsubscribe() on both of them. Found and failed each do this, so only one
        // outcome is acted on.
        updateSubscription = upgradeController.nearestBranchFailed.subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object event) {
                branchSubscription.unsubscribe();
                updateSubscription.unsubscribe();
            }
        });
        // A known device location overwrites the manager's coordinates. Otherwise the manager
        // keeps its earlier values, which serve as the fallback below.
        Location location = AppServices.getInstance().getLocationTracker(this).getLastLocation();
        if (location != null) {
            upgradeController.latitude = location.getLatitude();
            upgradeController.longitude = location.getLongitude();
        }
        // A stored branch position wins over the device location
        double preferredLatitude = (Double) (upgradeController.getBranchPreferences().get("my_branch_lat"));
        double preferredLongitude = (Double) (upgradeController.getBranchPreferences().get("my_branch_lon"));
        // Both keys must map to Double values, because the casts and unboxing rely on it. Example:
        // a stored latitude of 40.7 with longitude 0.0 falls back to the manager's coordinates.
        if (preferredLatitude != 0.0 && preferredLongitude != 0.0) {
            upgradeController.findNearestBranch(preferredLatitude, preferredLongitude);
        } else {
            upgradeController.findNearestBranch(upgradeController.latitude, upgradeController.longitude);
        }
    }

    private void subscribe() {
        onlineStatusSubscription = AppServices.getInstance().getConnectivityMonitor().observe(this).subscribe(onlineStatusHandler);
        upgradeSubscription = userSession.userInfoUpdated.subscribe(homeNavigationHandler);
        userInfoSubscription = userSession.userInfoUpdateFailed.subscribe(userInfoErrorHandler);

    }

    private void unsubscribe() {
        if (onlineStatusSubscription != null) {
            onlineStatusSubscription.unsubscribe();
        }
        // These two handles are set in every onResume, which precedes onPause, so they are not
        // null here.
        userInfoSubscription.unsubscribe();
        upgradeSubscription.unsubscribe();
    }

    private void goToHomePage() {
        resetUserData();
        userSession.setOnboardingStep(10);
        AppServices.getInstance().getOnboardingTracker(activity).complete();

        // The home page receives a nested bundle under "bundleKey" that holds LandingType.HOME
        // under "landingTypeKey".
        Intent intent = new Intent(getBaseContext(), HomePageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.HOME);
        intent.putExtra("bundleKey", bundle);
        startActivityForResult(intent, 0);
        // Finishing right after the start keeps back from the home page from returning here.
        finish();
    }

    private void resetUserData() {
        // The cache is cleared before the sync starts, so the sync begins from an empty cache.
        AppServices.getInstance().getCacheManager(this).clear();
        AppServices.getInstance().getDataSync(activity).start();
    }
}
