/*
 * Unsubscribes two Rx subscriptions and dismisses the entitlement pop-up's current waiting state.
 * The second method does the same cleanup and then updates a status card when the response status
 * code is 1.
 */
package app.contractor.web;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.contractor.EntitlementPopUpController;
import resources.DrawableIds;
import resources.StringIds;
import responses.StatusResponse;
import rx.Subscription;

public class SubscriptionCleaner {

    /**
     * Neither subscription nor the controller may be null; each is dereferenced without a check.
     */
    public static void releaseSubscriptions(Subscription firstSubscription, Subscription secondSubscription, EntitlementPopUpController popUpController) {

        firstSubscription.unsubscribe();
        secondSubscription.unsubscribe();
        popUpController.dismissCurrentWaiting();
    }

    public static void releaseAndApplyStatus(
            Context context,
            TextView titleView,
            TextView subtitleView,
            ImageView imageView,
            Subscription profileSubscription,
            Subscription entitlementSubscription,
            EntitlementPopUpController popUpController,
            StatusResponse statusResponse) {

        profileSubscription.unsubscribe();
        entitlementSubscription.unsubscribe();
        popUpController.dismissCurrentWaiting();

        // Only code 1 changes the views: it sets the icon, sets the title and hides the subtitle.
        // Any other code leaves the views as they were, but the cleanup above has still run.
        if (statusResponse.status.code == 1) {
            imageView.setImageDrawable(Utility.getDrawableCompat(context, DrawableIds.status_icon));
            titleView.setText(StringIds.status_title);
            subtitleView.setVisibility(View.GONE);
        }
    }
}
