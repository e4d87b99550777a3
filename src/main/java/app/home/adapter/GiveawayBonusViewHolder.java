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

import analytics.Analytics;
import callbacks.ActionCallback;
import app.contractor.EntitlementPopUpController;
import app.contractor.GiveawayRepository;
import app.locator.ServiceLocator;
import res.DrawableIds;
import res.StringIds;
import res.ViewIds;
import responses.StatusResponse;
import rx.Subscription;
import schedulers.MainScheduler;
import preferences.AppPreferences;
import app.contractor.web.ConnectivityChecker;
import app.contractor.web.DeepLinkLauncher;
import app.contractor.web.ImageLoader;
import app.contractor.web.SubscriptionCleaner;
import app.contractor.web.Utility;

/**
 * An implementation of a RecyclerView.ViewHolder that shows an image, title, subtitle, icon and
 * bonus badge for a giveaway bonus entry, and records the entry when clicked.
 */
public class GiveawayBonusViewHolder extends RecyclerView.ViewHolder {

    private GiveawayRepository giveawayRepository;
    private EntitlementPopUpController bonusRepository;

    private Activity activity;
    private TextView bonusBadge;
    private TextView titleText;
    private LinearLayout clickLayout;
    private TextView subtitleText;
    private ImageView iconImage;
    private ImageView thumbImage;

    private ImageLoader imageLoader;

    private boolean entered = false;
    /**
     * Both subscriptions are replaced on each click and released together by either callback.
     */
    private Subscription entrySubscription;
    private Subscription bonusSubscription;

    /**
     * The success action for when a user submits a request to recording the user clicking on the
     * link
     */
    private ActionCallback<StatusResponse> entrySuccessAction = new ActionCallback<StatusResponse>() {
        @Override
        public void call(StatusResponse response) {
            // On success, both subscriptions are released and the returned status is applied to
            // the subtitle, badge and icon.
            SubscriptionCleaner.releaseAndApplyStatus(activity,
                    subtitleText,bonusBadge,iconImage,entrySubscription,bonusSubscription,
                    bonusRepository,response);
        }
    };

    /**
     * The error callback that releases the subscriptions.
     */
    private ActionCallback<Object> entryErrorAction = new ActionCallback<Object>() {
        @Override
        public void call(Object output) {
            // This path only releases the subscriptions, so the views keep their current state.
            SubscriptionCleaner.releaseSubscriptions(entrySubscription,bonusSubscription,bonusRepository);
        }
    };

    /**
     * Repositories are looked up once. findViews runs last and also fetches the image loader.
     */
    public GiveawayBonusViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        this.giveawayRepository = ServiceLocator.get(GiveawayRepository.class);
        this.bonusRepository = ServiceLocator.get(EntitlementPopUpController.class);
        findViews(itemView);
    }

    /**
     * Sets the click action for the view to include handling for the bonus entry. This subscribes
     * to the repository, starts the waiting animation and records the link click with the data
     * module.
     *
     * @param data The module data to open on click
     */
    private void bindClickAction(final GenericModuleData data) {
        // The listener is replaced on every bind, so a recycled holder acts on its latest data.
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track("Giveaway Feature Bonus Entry");

                // Results are observed on the main thread because the callbacks update views. Both
                // subscriptions are made before recordEntry, so the result of this entry reaches
                // them.
                if (entrySubscription != null) entrySubscription.unsubscribe();
                if (bonusSubscription != null) bonusSubscription.unsubscribe();
                entrySubscription = giveawayRepository.entryStatusObservable
                        .observeOn(MainScheduler.mainThread())
                        .subscribe(entrySuccessAction);
                bonusSubscription = giveawayRepository.bonusObservable
                        .observeOn(MainScheduler.mainThread())
                        .subscribe(entryErrorAction);
                // launch waiting animation
                bonusRepository.showWaiting(activity);

                // Look up the drawing date and record the entry
                AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);
                // Unlike the leader board load, the preference value is passed on as is, with no
                // mapping to null.
                String drawingDate = appPreferences.getShowPreviewDate(activity);
                giveawayRepository.recordEntry(GiveawayAction.FEATURE.toString(),drawingDate);

                // The link opens right after the entry is sent, without waiting for its result.
                // The class name is passed as the source label.
                DeepLinkLauncher.handleModuleLink(activity,data,GiveawayBonusViewHolder.class.toString());
            }
        });
    }

    /**
     * sets the bonus status indicator based on the validity of the bonus.
     *
     * @param data The module data to use to populate the validity check
     */
    private void bindBonusVisibility(GenericModuleData data) {
        // The badge is hidden when the bonus is enabled or entered is set, and shown otherwise.
        bonusBadge.setVisibility(data.bonusEnabled || entered ? View.GONE : View.VISIBLE);
    }

    /**
     * sets the subtitle view based on the status of the bonus
     *
     * @param data The module data to use for the view contents
     */
    private void bindSubtitle(GenericModuleData data) {
        // These are string resource ids, so setText resolves them against the view's resources.
        subtitleText.setText((data.bonusEnabled) ? StringIds.bonusEnabledSubtitle : StringIds.bonusDisabledSubtitle);
    }

    /**
     * sets the icon for the view based on the status of the bonus
     *
     * @param data The module data to use for the view contents
     */
    private void bindIcon(GenericModuleData data) {
        final Drawable icon = (data.bonusEnabled)
                ? Utility.getDrawableCompat(activity, DrawableIds.bonusEnabledIcon)
                : Utility.getDrawableCompat(activity, DrawableIds.bonusDisabledIcon);
        iconImage.setImageDrawable(icon);
    }

    /**
     * Sets the view for the image
     *
     * @param data The module data to use for the view contents
     */
    private void bindImage(GenericModuleData data) {
        imageLoader.loadUrl(activity,
                data.getImageUrl(ConnectivityChecker.isNightMode(activity)),
                thumbImage);
    }

    /**
     * sets the title view
     *
     * @param data The module data to use for the view contents
     */
    private void bindTitle(GenericModuleData data) {
        titleText.setText(data.title);
    }

    /**
     * Finds the UI views for this view holder and initializes them to starting states.
     *
     * @param itemView The parent view to find sub-views for
     */
    private void findViews(View itemView) {
        titleText = itemView.findViewById(ViewIds.bonusTitle);
        bonusBadge = (TextView) itemView.findViewById(ViewIds.bonusBadge);
        subtitleText = (TextView) itemView.findViewById(ViewIds.bonusSubtitle);
        // Use the root view as the click layout when it has no separate one
        clickLayout = itemView.findViewById(ViewIds.bonusClickLayout);
        // Falls back to the root only when the root is a LinearLayout. Otherwise clickLayout stays
        // null and bindClickAction throws on bind.
        if (clickLayout == null && itemView instanceof LinearLayout){
            clickLayout = (LinearLayout) itemView;
        }
        thumbImage = (ImageView) itemView.findViewById(ViewIds.bonusThumb);
        iconImage = (ImageView) itemView.findViewById(ViewIds.bonusIcon);
        imageLoader = ServiceLocator.get(ImageLoader.class);
    }

    /**
     * The main binding function of the class. This should contain the common entry points of
     * interaction to the view holder. These should be handled in the functions called here.
     *
     * @param data The module data to use for the view contents
     */
    public void bind(GenericModuleData data) {
        // Each bind resets every view from data, so nothing from an earlier item survives holder
        // reuse.
        bindTitle(data);
        bindSubtitle(data);
        bindClickAction(data);
        bindIcon(data);
        bindImage(data);
        bindBonusVisibility(data);
    }
}
