/*
 * Shows one list row that sums up claims: a title, an icon and a count line filled from the claim
 * repository's result and error streams. The constructor wires up the row and calls bindHeader,
 * which starts loadClaims. loadClaims replaces both subscriptions and then requests claims. The
 * loaded handler counts remote and local claims on a new thread and posts the text and the row's
 * tap action back to the UI thread. The error handler shows an error text and turns a tap into a
 * retry.
 */
package app.stock.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

import app.locator.ServiceLocator;

import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.ClaimsModelData;

import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;

import app.contractor.ClaimRepository;
import app.contractor.EntitlementPopUpController;

import ui.AppNavigator;

import rx.Subscription;

import callbacks.ActionCallback;

import java.util.ArrayList;
import java.util.List;

import resources.StringIds;
import resources.ViewIds;

public class ClaimsViewHolder extends RecyclerView.ViewHolder {

    // Context / services
    private ClaimRepository claimsRepository;
    /**
     * Shows and dismisses the waiting indicator: a retry shows it, and either handler dismisses
     * it.
     */
    private EntitlementPopUpController claimsStore;
    private Activity activity;

    // Reactive subscriptions
    Subscription claimsLookupSubscription;
    /**
     * claimsLookupSubscription listens to the error stream and claimsSubscription to the loaded
     * stream. Both live in fields so that a later loadClaims or a handler can cancel them.
     */
    Subscription claimsSubscription;

    // UI widgets
    private TextView titleView;
    private TextView countView;
    private ImageView iconView;
    private LinearLayout rowLayout;

    // Flags
    private boolean hasLocalResults;
    /**
     * Set by the loaded handler and sent as intent extras when the row opens the claims list. Both
     * stay false until a first result arrives.
     */
    private boolean hasRemoteResults;

    public ClaimsViewHolder(View root, Activity activity, @IdRes int id, int iconRes, String title) {
        super(root);

        this.activity = activity;

        claimsRepository = ServiceLocator.get(ClaimRepository.class);
        claimsStore = ServiceLocator.get(EntitlementPopUpController.class);

        TextView co = root.findViewById(ViewIds.claimsExtraText);
        co.setVisibility(View.GONE);

        countView = root.findViewById(ViewIds.claimsCount);
        countView.setTypeface(FontLoader.getRegularFont(activity));
        countView.setVisibility(View.VISIBLE);

        titleView = root.findViewById(ViewIds.claimsTitle);
        titleView.setTypeface(FontLoader.getRegularFont(activity));

        iconView = root.findViewById(ViewIds.claimsIcon);
        rowLayout = root.findViewById(ViewIds.claimsRow);
        rowLayout.setId(id);
        // Field initializers run after super(root) and before this body, so viewClaimsListener is
        // already set here. A tap before any result opens the list with both flags false.
        rowLayout.setOnClickListener(viewClaimsListener);

        // bindHeader ends by calling loadClaims, so building a holder starts a claims request at
        // once.
        bindHeader(iconRes, title);
    }

    // Handles navigation to the Claims list page.
    private View.OnClickListener viewClaimsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppNavigator registry = ServiceLocator.get(AppNavigator.class);
            Intent intent = registry.claimsFragmentIntent(activity);
            // Tells the target which screen to show and whether remote or local claims exist.
            // Request code 100 tags the result that comes back to the activity.
            intent.putExtra("currentFragment", "claimsViewClaims");
            intent.putExtra("results_remotelly", hasRemoteResults);
            intent.putExtra("results_locally", hasLocalResults);
            activity.startActivityForResult(intent, 100);
        }
    };

    // Retry listener for reloading claims after a failed fetch.
    private View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            claimsStore.showWaiting(activity);
            loadClaims();
        }
    };

    // Binds incoming data to the list item.
    public void bindHeader(int iconRes, String title) {
        titleView.setText(title);
        iconView.setImageResource(iconRes);

        loadClaims();
    }

    // Subscribes to claim results and errors, then requests the claims.
    public void loadClaims() {
        // Cancels any earlier pair of subscriptions so that repeated calls do not stack handlers
        // on the same streams.
        if (claimsSubscription != null) {
            claimsSubscription.unsubscribe();
        }
        if (claimsLookupSubscription != null) {
            claimsLookupSubscription.unsubscribe();
        }

        claimsSubscription = claimsRepository.claimsLoaded.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(final Object result) {
                // The first result cancels both subscriptions, so later emissions are ignored
                // until loadClaims runs again.
                if (claimsSubscription != null) {
                    claimsSubscription.unsubscribe();
                }
                if (claimsLookupSubscription != null) {
                    claimsLookupSubscription.unsubscribe();
                }

                claimsStore.dismissCurrentWaiting();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ClaimsModelData model = (ClaimsModelData) result;
                        // A null model or list counts as zero remote claims. For example, 2 remote
                        // and 3 local claims make both flags true and totalCount 5, shown as "5 "
                        // plus the suffix string.
                        List<Claim> items = (model != null && model.claimModelList != null) ? model.claimModelList : null;
                        int size = 0;
                        if (items != null) {
                            size = items.size();
                        }
                        hasRemoteResults = size > 0;
                        hasLocalResults = claimsRepository.getLocalClaims().size() > 0;
                        final int totalCount = size + claimsRepository.getLocalClaims().size();

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countView.setText(totalCount + " " + activity.getResources().getString(StringIds.claimsCountSuffix));
                                countView.setVisibility(View.VISIBLE);

                                // With no claims, a tap shows a dialog instead. Any positive count
                                // restores viewClaimsListener, replacing an earlier dialog or
                                // retry listener.
                                if (totalCount == 0) {
                                    rowLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogHelper.showDialog(activity, StringIds.noClaimsDialogTitle, StringIds.noClaimsDialogMessage, StringIds.noClaimsDialogButton);
                                        }
                                    });
                                } else {
                                    rowLayout.setOnClickListener(viewClaimsListener);
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        claimsLookupSubscription = claimsRepository.claimsError.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object result) {
                // Only the error subscription is cancelled here. The loaded one stays active until
                // a result arrives or loadClaims runs again.
                if (claimsLookupSubscription != null) {
                    claimsLookupSubscription.unsubscribe();
                }

                claimsStore.dismissCurrentWaiting();
                countView.setText(activity.getResources().getString(StringIds.claimsLoadError));
                countView.setVisibility(View.VISIBLE);
                rowLayout.setOnClickListener(reloadListener);
            }
        });

        // Results come back through the two subscriptions above, which is why they are registered
        // before this request.
        List<String> preferredIntegrations = new ArrayList<>();
        preferredIntegrations.add("carrier");
        claimsRepository.requestClaims(preferredIntegrations);
    }
}
