/*
 * Binds a giveaway module row and turns a tap on it into a sponsor bonus entry. bind refreshes the
 * image, status icon, label, description and status text from the item, and it installs a new
 * click listener. On a tap the holder subscribes two observers to the giveaway repository's
 * subjects, shows a waiting state, submits the entry and opens the item's module link. The two
 * Subscription fields are shared by the click handler, which replaces them, and by the observers,
 * which pass them to SubscriptionCleaner when a result arrives.
 */
package app.home.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.genericLayout.GenericModuleData;
import com.selveno.domain.models.giveaway.GiveawayAction;

import app.contractor.web.ConnectivityChecker;
import app.contractor.web.ImageLoader;
import app.contractor.web.SubscriptionCleaner;
import app.contractor.web.Utility;

import app.locator.ServiceLocator;
import analytics.Analytics;
import responses.StatusResponse;
import schedulers.MainScheduler;
import res.DrawableIds;
import res.StringIds;
import res.ViewIds;
import callbacks.ActionCallback;
import rx.Subscription;
import app.contractor.EntitlementPopUpController;
import app.contractor.GiveawayRepository;
import app.contractor.web.DeepLinkLauncher;
import preferences.AppPreferences;

public class GiveawayModuleHolder extends RecyclerView.ViewHolder {

    private Activity activity;
    private TextView statusText;
    private TextView descriptionText;
    private TextView countText;
    private ImageView primaryImage;
    private ImageView statusImage;
    private GiveawayRepository giveawayService;
    private EntitlementPopUpController rewardService;
    private Subscription titleSubscription;
    /**
     * These anonymous observers are field initialisers, but they read activity, the views and the
     * subscription fields through the enclosing instance only when called. They therefore use the
     * values current at delivery, not the nulls present during initialisation, and that is also
     * why titleObserver can name entrySubscription, which is declared below it.
     */
    private ActionCallback<StatusResponse> titleObserver = new ActionCallback<StatusResponse>() {
        @Override
        public void call(StatusResponse statusResponse) {
            SubscriptionCleaner.releaseAndApplyStatus(activity, countText, statusText, statusImage, titleSubscription, entrySubscription, rewardService, statusResponse);
        }
    };
    private Subscription entrySubscription;
    /**
     * The entry response value is ignored; only the two subscriptions are handed on.
     */
    private ActionCallback<Object> entryObserver = new ActionCallback<Object>() {
        @Override
        public void call(Object response) {
            SubscriptionCleaner.releaseSubscriptions(titleSubscription, entrySubscription, rewardService);
        }
    };
    private LinearLayout clickArea;
    private ImageLoader imageLoader;

    public GiveawayModuleHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        giveawayService = ServiceLocator.get(GiveawayRepository.class);
        imageLoader = ServiceLocator.get(ImageLoader.class);
        rewardService = ServiceLocator.get(EntitlementPopUpController.class);
        findViews(itemView);
    }

    private void loadImage(GenericModuleData item) {
        // Night mode is checked at bind time, so the URL matches the mode current when the row is
        // bound.
        imageLoader.loadUrl(activity, item.getImageUrl(ConnectivityChecker.isNightMode(activity)), primaryImage);
    }

    private void setLabel(GenericModuleData item) {
        // Both this label and setIcon's drawable come from the same item.active flag, so label and
        // icon agree after each bind.
        int value = item.active ? StringIds.giveawayActiveLabel : StringIds.giveawayInactiveLabel;
        countText.setText(value);
    }

    private void setIcon(GenericModuleData item) {
        int drawableId = item.active ? DrawableIds.giveawayActive : DrawableIds.giveawayInactive;
        Drawable drawable = Utility.getDrawableCompat(activity, drawableId);
        statusImage.setImageDrawable(drawable);
    }

    private void setClickAction(final GenericModuleData item) {
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("Giveaway Sponsor Bonus Entry");
                // Subscribing before enterGiveaway lets both observers receive results emitted
                // after the entry is submitted. Each tap releases and replaces both fields, and the
                // observers release whatever the fields hold when they run.
                if (titleSubscription != null) {
                    titleSubscription.unsubscribe();
                }
                if (entrySubscription != null) {
                    entrySubscription.unsubscribe();
                }
                // observeOn delivers each result on the scheduler from MainScheduler.get(), where
                // the observers then update the row's views.
                titleSubscription = giveawayService.titleSubject.observeOn(MainScheduler.get())
                        .subscribe(titleObserver);
                entrySubscription = giveawayService.entrySubject.observeOn(MainScheduler.get())
                        .subscribe(entryObserver);
                rewardService.showWaiting(activity);
                // The preview date is read from preferences at tap time, not at bind time, so a
                // change made after binding is still sent.
                String showPreviewDate = ServiceLocator.get(AppPreferences.class).getShowPreviewDate(activity);
                giveawayService.enterGiveaway(GiveawayAction.SPONSOR.toString(), showPreviewDate);
                // This runs straight after enterGiveaway returns, without waiting for either
                // observer. GenericLayoutAdapter.class.toString() gives "class " plus the fully
                // qualified name, here "class app.home.adapter.GenericLayoutAdapter".
                DeepLinkLauncher.handleModuleLink(activity, item, GenericLayoutAdapter.class.toString());
            }
        });
    }

    private void setDescription(GenericModuleData item) {
        descriptionText.setText(item.description);
    }

    private void setVisibility(GenericModuleData item) {
        // The status text shows only for inactive items: active false gives VISIBLE, active true
        // gives GONE.
        int visibility = !item.active ? View.VISIBLE : View.GONE;
        statusText.setVisibility(visibility);
    }

    private void findViews(View itemView) {
        primaryImage = itemView.findViewById(ViewIds.giveawayImage);
        clickArea = itemView.findViewById(ViewIds.giveawayClickArea);
        // A layout without the click-area id falls back to its root when the root is a
        // LinearLayout; setClickAction needs one of the two to exist.
        if (clickArea == null && itemView instanceof LinearLayout) {
            clickArea = (LinearLayout) itemView;
        }
        statusImage = itemView.findViewById(ViewIds.giveawayStatusImage);
        statusText = itemView.findViewById(ViewIds.giveawayStatusText);
        descriptionText = itemView.findViewById(ViewIds.giveawayDescription);
        countText = itemView.findViewById(ViewIds.giveawayCountText);
    }

    public void bind(GenericModuleData item) {
        // The listener is replaced on every bind so that it captures the current item; a recycled
        // holder would otherwise open the previous item's link.
        setClickAction(item);
        setIcon(item);
        setLabel(item);
        loadImage(item);
        setVisibility(item);
        setDescription(item);
    }
}
