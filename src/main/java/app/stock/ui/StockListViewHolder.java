/*
 * Shows a card of stock lists inside a RecyclerView row and loads its data on request. The
 * constructor binds the header and link views and sizes the row from a count kept in
 * AppPreferences. loadStockList subscribes to the repository's result and error subjects, shows a
 * waiting pop-up and then sends the request. On success the items are split into inventory rows
 * and replenishment rows, each with click targets that launch other screens through AppNavigator,
 * and the stored count and row height are updated. On failure an error panel with a retry button
 * replaces the content. The showLimited flag, set by the success callback before rendering, caps
 * each section at two rows.
 */
package app.stock.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.repository.RelayState;

import app.locator.ServiceLocator;

import app.contractor.InventoryStockRepository;
import app.contractor.EntitlementPopUpController;

import preferences.AppPreferences;
import app.contractor.web.FontLoader;
import app.contractor.web.StockListHelper;
import app.contractor.web.Utility;

import ui.AppNavigator;

import landing.LandingType;

import app.res.ColorIds;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import callbacks.ActionCallback;

import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.domain.models.stock.stockCardList.StockListResultData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscription;

/**
 * Collaborators are resolved from ServiceLocator when the holder is built, and one typeface is
 * reused for every text view it styles. The Activity is kept for resources, intents and UI-thread
 * work.
 */
public class StockListViewHolder extends RecyclerView.ViewHolder {
    /**
     * Success listener. Whichever callback fires first unsubscribes both this and
     * errorSubscription, so a single request is handled once.
     */
    Subscription stockListSubscription;

    /**
     * Error listener, paired with stockListSubscription and cleared together with it.
     */
    Subscription errorSubscription;

    private View rootView;
    private Activity activity;

    private InventoryStockRepository stockService;
    private Typeface typeface;

    private TextView titleText;
    private TextView actionText;
    private LinearLayout itemsContainer;

    private TextView emptyTitle;
    private TextView actionLabel;
    private TextView replenishmentLink;
    private TextView emptyLink;
    private LinearLayout replenishmentContainer;
    /**
     * When true, renderStockItems draws at most two rows per section. The success callback sets it
     * once more than two items arrive away from the stock page, and this class never sets it back
     * to false.
     */
    private boolean showLimited = false;

    public StockListViewHolder(final View rootView, Activity activity) {
        super(rootView);

        this.rootView = rootView;
        this.activity = activity;

        // Loaded once here and applied by initViews and every row builder.
        this.typeface = FontLoader.getRegularFont(activity);

        this.stockService = ServiceLocator.get(InventoryStockRepository.class);

        EntitlementPopUpController popUpController = ServiceLocator.get(EntitlementPopUpController.class);

        // Bind the view components
        initViews();

        // Set the Stock List height based on how many items are available to it.
        setRowHeight(ServiceLocator.get(AppPreferences.class).getStockListAmount(activity));
    }

    /**
     * Posts to the UI thread so the constructor and both subscription callbacks can call it the
     * same way. A count of 0 sets height 0 and hides the card. Any other count, for example 5,
     * lets the row wrap its content.
     */
    private void setRowHeight(final int count) {
        // Collapse the row when there are no stock lists, otherwise wrap its content.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The existing params are reused so width and margins stay as they are.
                // setLayoutParams must be called again for the new height to cause a layout pass.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rootView.getLayoutParams();
                params.height = (count == 0) ? 0 : RecyclerView.LayoutParams.WRAP_CONTENT;

                rootView.setLayoutParams(params);
            }
        });
    }

    /**
     * Shows the sections when visible is true and hides them when it is false.
     */
    private void setSectionsVisible(boolean visible){
        // GONE is used rather than INVISIBLE so a hidden replenishment section takes up no space
        // in the card.
        int visibility = visible ? View.VISIBLE : View.GONE;

        // The title, item list and view-more area of the replenishment section are always switched
        // together.
        LinearLayout replenishmentTitle = (LinearLayout) rootView.findViewById(ViewIds.replenishmentTitle);
        replenishmentTitle.setVisibility(visibility);
        LinearLayout replenishmentItemList = (LinearLayout) rootView.findViewById(ViewIds.replenishmentItemList);
        replenishmentItemList.setVisibility(visibility);
        RelativeLayout replenishmentViewMore = (RelativeLayout) rootView.findViewById(ViewIds.replenishmentViewMore);
        replenishmentViewMore.setVisibility(visibility);
    }

    /**
     * Lower-cases both strings with the default locale and checks whether statusText contains the
     * current search query from RelayState. requireApproval only has to be non-null. For example,
     * statusText "Auto Approve" with query "auto" gives true. A null query or null argument gives
     * false.
     */
    private boolean matchesAutoApprove(String statusText, String requireApproval){
        if(statusText == null || requireApproval == null) return false;
        String searchText = ServiceLocator.get(RelayState.class).getSearchFilter().query;

        if(searchText == null) return false;

        searchText = searchText.toLowerCase(Locale.getDefault());

        statusText = statusText.toLowerCase(Locale.getDefault());

        return statusText.contains(searchText);
    }

    /**
     * Uses the same containment test as matchesAutoApprove, and also requires requireApproval to
     * equal "true" exactly. The comparison is case-sensitive, so "True" makes the result false
     * even when the text matches.
     */
    private boolean matchesEnterPoNumber(String statusText, String requireApproval){
        if(statusText == null || requireApproval == null) return false;
        String searchText = ServiceLocator.get(RelayState.class).getSearchFilter().query;

        if(searchText == null) return false;

        searchText = searchText.toLowerCase(Locale.getDefault());

        statusText = statusText.toLowerCase(Locale.getDefault());

        return statusText.contains(searchText) && requireApproval.equals("true");

    }

    /**
     * Both flags come from the item's status fields and the search query at the moment of the
     * click, so the same row can send different values after the filter changes.
     */
    private void putStockExtras(final Intent intent, final StockListItem item){
        boolean autoApprove = matchesAutoApprove(item.statusText, item.statusValue);
        boolean enterPoNumber = matchesEnterPoNumber(item.statusText, item.statusValue);

        intent.putExtra("stockListAutoApprove", autoApprove);
        intent.putExtra("stockListEnterPoNumber", enterPoNumber);
    }

    /**
     * Fills the row's stockCountText view through StockListHelper, using this holder's Activity
     * for resources.
     */
    private void bindPoNumber(final View view, final StockListItem item) {
        final TextView vs = (TextView) view.findViewById(ViewIds.stockCountText);

        StockListHelper.bindStockCount(activity, vs, item);
    }

    /**
     * Looks views up through itemView, which is the rootView passed to super. Both headers get
     * their titles, and both "view all" labels open the stock page. The two link views receive
     * their click targets later, in renderStockItems, once the item lists exist.
     */
    private void initViews() {
        titleText = (TextView) itemView.findViewById(ViewIds.stockListTitle);
        titleText.setTypeface(this.typeface);
        titleText.setText(activity.getResources().getString(StringIds.stockListTitle));

        actionText = (TextView) itemView.findViewById(ViewIds.stockListViewAll);
        actionText.setTypeface(this.typeface);

        bindLandingClick(actionText);

        emptyTitle = (TextView) itemView.findViewById(ViewIds.replenishmentHeaderTitle);
        emptyTitle.setTypeface(this.typeface);
        emptyTitle.setText(activity.getResources().getString(StringIds.replenishmentTitle));

        actionLabel = (TextView) itemView.findViewById(ViewIds.replenishmentViewAll);
        actionLabel.setTypeface(this.typeface);

        bindLandingClick(actionLabel);

        replenishmentLink = (TextView) itemView.findViewById(ViewIds.replenishmentLink);
        replenishmentLink.setTypeface(this.typeface);

        // Later bound to open the export screen with the inventory (non-replenishment) items.
        emptyLink = (TextView) itemView.findViewById(ViewIds.stockListLink);
        emptyLink.setTypeface(this.typeface);
    }

    /**
     * Hides the content area and shows the error panel, styling it in the error accent colour. The
     * retry button calls loadStockList again, which subscribes afresh and sends a new request.
     */
    private void showError() {
        rootView.findViewById(ViewIds.stockListContent).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.stockListError).setVisibility(View.VISIBLE);

        rootView.findViewById(ViewIds.errorBackground).setBackgroundColor(Utility.getColorCompat(activity, ColorIds.errorAccent));

        TextView errorMessage = (TextView) rootView.findViewById(ViewIds.errorMessage);
        errorMessage.setTypeface(FontLoader.getRegularFont(activity));
        errorMessage.setText(activity.getResources().getString(StringIds.stockListErrorMessage));

        Button errorButton = (Button) rootView.findViewById(ViewIds.retryButton);
        errorButton.setText(activity.getResources().getString(StringIds.retry));
        errorButton.setTextColor(Utility.getColorCompat(activity, ColorIds.buttonText));
        errorButton.setTypeface(this.typeface);

        // ViewCompat applies the tint on API levels where View.setBackgroundTintList is
        // unavailable.
        ViewCompat.setBackgroundTintList(errorButton, ColorStateList.valueOf(Utility.getColorCompat(activity, ColorIds.errorAccent)));
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStockList();
            }
        });
    }

    /**
     * Sets the list of Stock Items on the Stock List.
     */
    private void renderStockItems(final List<StockListItem> stockItems){
        // Get all the views required for displaying the stock list.
        itemsContainer = (LinearLayout) rootView.findViewById(ViewIds.stockListContainer);
        // Clearing both containers first keeps a second load, such as after a retry, from
        // appending duplicate rows.
        itemsContainer.removeAllViews();

        replenishmentContainer = (LinearLayout) rootView.findViewById(ViewIds.replenishmentContainer);
        replenishmentContainer.removeAllViews();

        // Create the inflater that is going to be used for inflating each stock item into it's layout.
        LayoutInflater inflater = LayoutInflater.from(activity);

        final int stockSize = stockItems.size();

        boolean shouldShowReplenishmentView = false;

        // With no items, one centred message row goes into the inventory container, with 80-pixel
        // top and bottom margins. shouldShowReplenishmentView stays false, so the replenishment
        // section is hidden.
        if (stockSize == 0) {
            TextView emptyRow = new TextView(activity);
            emptyRow.setText(activity.getResources().getString(StringIds.noStockLists));
            emptyRow.setTypeface(typeface);
            emptyRow.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rowParams.setMargins(0, 80, 0, 80);
            emptyRow.setLayoutParams(rowParams);

            itemsContainer.addView(emptyRow);
        } else {
            // Each list gathers every item of its kind, including rows skipped under showLimited,
            // so the link buttons pass the full set. For example, 5 replenishment items with
            // showLimited set draw 2 rows but hand all 5 to replenishmentLink.
            ArrayList<StockListItem> inventoryStockItem = new ArrayList<>();
            ArrayList<StockListItem> replenishmentItem = new ArrayList<>();

            int stockItemIndex = 0;
            int replenishmentIndex = 0;

            for(StockListItem item: stockItems){
                if(item.isReplenishment()){
                    replenishmentItem.add(item);
                    // The item is added to the list before the cap is checked. replenishmentIndex
                    // counts only drawn rows, so indices 0 and 1 are drawn and later items are
                    // skipped.
                    if(showLimited && replenishmentIndex >= 2) continue;

                    addItemRow(inflater, item, stockSize);
                    // The first replenishment item is always drawn, so any replenishment item in
                    // the data makes the section visible.
                    if(!shouldShowReplenishmentView){
                        shouldShowReplenishmentView = true;
                    }

                    replenishmentIndex ++;
                }else{
                    inventoryStockItem.add(item);

                    // Applies the same two-row cap to inventory rows, counted separately from
                    // replenishment rows.
                    if(showLimited && stockItemIndex >= 2) continue;
                    addCompactRow(inflater, item);
                    stockItemIndex++;
                }
            }

            // Called on every render, so each link's listener is replaced and captures the lists
            // from the latest data.
            bindReplenishmentClick(emptyLink, inventoryStockItem);
            bindReplenishmentClick(replenishmentLink, replenishmentItem);
        }

        // Runs for both the empty and non-empty branches, so an all-inventory result also hides
        // the replenishment section.
        setSectionsVisible(shouldShowReplenishmentView);
    }

    /**
     * Builds one inventory row in itemsContainer, which renderStockItems must have looked up
     * first. The status icon is hidden and the logo shown. Tapping the name opens scan-and-stock,
     * and tapping the spacer opens the order history detail.
     */
    private void addCompactRow(LayoutInflater inflater, final StockListItem item){
        // Inflate the item into its view and set open listener.
        View view = inflater.inflate(LayoutIds.stockListRow, (ViewGroup) null, false);

        // Set font for stock item name
        TextView stockItemName = (TextView) view.findViewById(ViewIds.rowName);

        View iconView = view.findViewById(ViewIds.rowIcon);
        iconView.setVisibility(View.GONE);

        View noIconView = view.findViewById(ViewIds.rowNoIcon);
        noIconView.setVisibility(View.VISIBLE);

        View PoCount = view.findViewById(ViewIds.rowStatusIcon);
        PoCount.setVisibility(View.GONE);

        // Set repository icon
        int iconId = DrawableIds.stockListIcon;
        ImageView repositoryLogo = (ImageView) view.findViewById(ViewIds.rowLogo);
        repositoryLogo.setImageDrawable(Utility.getDrawableCompat(activity, iconId));

        ViewGroup.LayoutParams imageParam = repositoryLogo.getLayoutParams();
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        imageParam.height = (int) activity.getResources().getDimension(DimenIds.rowLogoSize);
        imageParam.width = (int) activity.getResources().getDimension(DimenIds.rowLogoSize);
        repositoryLogo.setLayoutParams(imageParam);

        final RelativeLayout nameItem = (RelativeLayout) view.findViewById(ViewIds.rowNameLayout);
        final RelativeLayout spacer = (RelativeLayout) view.findViewById(ViewIds.rowSpacerLayout);

        int spacerWidth = (int) activity.getResources().getDimension(DimenIds.rowSpacerWidth);
        int nameWidth = (int) activity.getResources().getDimension(DimenIds.rowNameWidth);
        int paddingOffset = (int) activity.getResources().getDimension(DimenIds.rowSpacerMargin);

        // With weights .25 and .75, the width left after the base sizes is shared 1:3 between
        // spacer and name.
        LinearLayout.LayoutParams spacerParam = new LinearLayout.LayoutParams(spacerWidth, LinearLayout.LayoutParams.MATCH_PARENT, .25f);
        LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(nameWidth, LinearLayout.LayoutParams.MATCH_PARENT, .75f);
        spacerParam.setMarginEnd(paddingOffset);

        nameItem.setLayoutParams(nameParam);
        spacer.setLayoutParams(spacerParam);

        stockItemName.setTypeface(this.typeface);
        stockItemName.setText(item.name);
        stockItemName.setTextColor(Utility.getColorCompat(activity, ColorIds.rowText));
        stockItemName.setAlpha(0.87f);

        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan-and-stock screen receives the item's id, name and type as extras and
                // its branches as a parcelable list inside the shared bundle key.
                Intent intent = ServiceLocator.get(AppNavigator.class).scanAndStockIntent(activity);
                intent.putExtra("currentFragment", "scanAndStock");
                intent.putExtra("stockListIdKey", item.id);
                intent.putExtra("stockListNameKey", item.name);
                intent.putExtra("stockListTypeKey", item.type);

                putStockExtras(intent, item);

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("stockConduitSupplierBranchInfo", item.branches);
                intent.putExtra("commonBundleForAllScanAndStockItems", bundle);
                activity.startActivity(intent);
            }
        });

        // Add a click listener to the spacer which opens the stock list details.
        spacer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spacer passes the whole item to the detail screen rather than separate
                // extras.
                ServiceLocator.get(AppNavigator.class).openStockOrderHistoryDetail(activity, item);
            }
        });

        // Add the view to the holding layout.
        itemsContainer.addView(view);
    }
    /**
     * Builds one replenishment row in replenishmentContainer. rowStatusIcon is shown with the
     * replenishment icon and the stock count is bound. The whole row opens the truck list with the
     * item in a bundle.
     */
    private void addItemRow(LayoutInflater inflater, final StockListItem item, final int stockSize){
        // Inflate the item into its view and set open listener.
        View view = inflater.inflate(LayoutIds.stockListRow, (ViewGroup) null, false);

        View iconView = view.findViewById(ViewIds.rowIcon);
        iconView.setVisibility(View.GONE);

        View noIconView = view.findViewById(ViewIds.rowNoIcon);
        noIconView.setVisibility(View.VISIBLE);

        View PoCount = view.findViewById(ViewIds.rowStatusIcon);
        PoCount.setVisibility(View.VISIBLE);

        // Set font for stock item name
        TextView stockItemName = (TextView) view.findViewById(ViewIds.rowName);
        stockItemName.setTypeface(this.typeface);
        stockItemName.setText(item.name);
        stockItemName.setTextColor(Utility.getColorCompat(activity, ColorIds.rowText));
        stockItemName.setAlpha(0.87f);

        int iconId = DrawableIds.replenishmentIcon;
        // This is the same view made visible above, now used as an ImageView for the replenishment
        // icon.
        ImageView repositoryLogo = (ImageView) view.findViewById(ViewIds.rowStatusIcon);
        repositoryLogo.setImageDrawable(Utility.getDrawableCompat(activity, iconId));

        ViewGroup.LayoutParams imageParam = repositoryLogo.getLayoutParams();
        imageParam.height = (int) activity.getResources().getDimension(DimenIds.rowStatusIconSize);
        imageParam.width = (int) activity.getResources().getDimension(DimenIds.rowStatusIconSize);
        repositoryLogo.setLayoutParams(imageParam);

        bindPoNumber(view, item);

        // Add a click listener to the row which opens the stock item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ServiceLocator.get(AppNavigator.class).truckListIntent(activity);
                // NEW_TASK lets the Activity start the screen as a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle bundle = new Bundle();
                bundle.putParcelable("StockListItemKey", item);
                intent.putExtra("commonBundleForAllScanAndStockItems", bundle);
                putStockExtras(intent, item);
                activity.startActivity(intent);

            }
        });
        // Add the view to the holding layout.
        replenishmentContainer.addView(view);
    }


    /**
     * Public so callers can trigger the first load, and also called by the retry button. Both
     * subscriptions are made before requestStockList so either outcome has a listener when it
     * arrives.
     */
    public void loadStockList() {
        //  Setup a subscription for the completion of the "loading" of the stock items. This will also clean everything up.
        stockListSubscription = stockService.stockListSubject.subscribe(new ActionCallback<StockListResultData>() {
            @Override
            public void call(StockListResultData data) {
                // Dispose the subscriptions now that we got the Stock Item information.
                stockListSubscription.unsubscribe();
                errorSubscription.unsubscribe();

                // Hide the possible error view that was visible.
                rootView.findViewById(ViewIds.stockListError).setVisibility(View.GONE);

                AppNavigator navigator = ServiceLocator.get(AppNavigator.class);

                // On the stock page, or with at most two items in total, both link views are shown
                // and nothing is capped. Otherwise the "view all" labels appear and showLimited is
                // set. For example, 5 items on another screen draw at most two rows per section.
                if (navigator.isStockPage(activity) || data.items.size() <= 2) {
                    emptyLink.setVisibility(View.VISIBLE);
                    replenishmentLink.setVisibility(View.VISIBLE);
                } else {
                    actionText.setVisibility(View.VISIBLE);
                    actionLabel.setVisibility(View.VISIBLE);
                    showLimited = true;
                }

                // Set/populate the Stock Item information.
                List<StockListItem> items = data.items;

                renderStockItems(items);
                int stockItems = items.size();

                // Stash the # of Stock Items in our preferences so that future loads can have more appropriate sizing.
                ServiceLocator.get(AppPreferences.class).setStockListAmount(activity, stockItems);

                // Show the main area.
                rootView.findViewById(ViewIds.stockListContent).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.stockListError);

                // Resize the Stock List container based on the number of items.
                setRowHeight(stockItems);

                // Closes the waiting pop-up shown just before the request was sent.
                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
            }
        });

        errorSubscription = stockService.stockListErrorSubject.subscribe(new ActionCallback<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Dispose the subscriptions now that the request has failed.
                errorSubscription.unsubscribe();
                stockListSubscription.unsubscribe();

                showError();

                // There is an error, use the default height based on the # of items that are stored within the preferences.
                setRowHeight(ServiceLocator.get(AppPreferences.class).getStockListAmount(activity));

                ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
            }
        });

        // The waiting pop-up goes up before the request, and each callback dismisses it.
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(activity);

        stockService.requestStockList();
    }

    /**
     * Shared by both link views, each with its own list. The list is captured when
     * renderStockItems binds it, so the screen receives the items from that render.
     */
    public void bindReplenishmentClick(TextView button, final ArrayList<StockListItem> items){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ServiceLocator.get(AppNavigator.class).truckStockListExportIntent(activity);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("replenishmentStockListItem", items);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("commonBundleForAllScanAndStockItems", bundle);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Opens the stock page, passing LandingType.STOCKS inside a bundle under "bundleKey". Both
     * "view all" labels use this.
     */
    public void bindLandingClick(TextView button){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ServiceLocator.get(AppNavigator.class).stockPageIntent(activity);
                Bundle bundle = new Bundle();
                bundle.putSerializable("landingTypeKey", LandingType.STOCKS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("bundleKey", bundle);
                activity.startActivity(intent);

            }
        });
    }
}
