/*
 * Builds a tools card, a four-column grid of tiles. When online, the tile keys come from the
 * repository's permission list; when offline, only flashlight and calculators appear. bindItems
 * turns each key into a ToolItem using resolveTitle and resolveIcon, installs a new adapter and
 * sends its taps to onItemClicked, which opens a landing page, a web view or another screen. After
 * layout, applyGridHeight sizes the container, and the toggle animates between three rows and the
 * full row count. Each initSubject emission triggers a full rebind.
 */
package app.stock.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.repository.RelayState;

import app.locator.ServiceLocator;

import app.contractor.web.FontLoader;
import app.contractor.web.SupportLauncher;
import app.contractor.web.MenuItemBadgeHelper;
import app.contractor.web.Utility;

import app.contractor.AnalyticsController;
import app.contractor.ContractorAssistController;
import app.contractor.FlagStore;

import navigation.MapIntentFactory;
import ui.AppNavigator;

import network.ConnectivityService;

import config.AppConstants;

import landing.LandingType;

import tools.ToolItem;

import callbacks.ActionCallback;

import kotlin.Lazy;

import java.util.ArrayList;

import resources.DimenIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

public class ToolsGridHolder extends RecyclerView.ViewHolder {

    // Tile layout shape
    private final int gridSpacing;
 

    // Session / config state
    private Lazy<MapIntentFactory> navigationProvider =
            ServiceLocator.getLazy(MapIntentFactory.class);

    /**
     * Supplies the permission list for online tiles and the initSubject stream that triggers
     * rebinds.
     */
    private ContractorAssistController toolsRepository;

    // App state
    private boolean showAll = false;

    // Context
    public Activity activity;

    // UI components
    private GridView grid;
    public TextView titleView;
    public TextView toggleView;
    private LinearLayout container;
    /**
     * Replaced on every bindItems call. onItemClicked uses it to redraw after swapping the
     * flashlight icon.
     */
    private StockListAdapter adapter;

    // Layout metrics
    private int gridOffset;        // px offset used for height calculations
    /**
     * Keeps the first positive container height that applyGridHeight sees, so later estimates use
     * that height even after the container has been resized.
     */
    private int cachedHeight = 0;  // first measured container height
    /**
     * Collapsed row count. The toggle compares rowCount with it to decide between expanding and
     * collapsing, and applyGridHeight resets rowCount to 3, which equals it.
     */
    int defaultRows = 3;
    private int rowCount;        // currently displayed rows
    private int itemCount;         // total tile items

    public ToolsGridHolder(View root, Activity activity) {
        super(root);
        this.activity = activity;

        RelayState relayState = ServiceLocator.get(RelayState.class);

        toolsRepository = ServiceLocator.get(ContractorAssistController.class);
        container = root.findViewById(ViewIds.toolsContainer);
        CardView card = root.findViewById(ViewIds.toolsCard);
        grid = root.findViewById(ViewIds.toolsGrid);

        titleView = root.findViewById(ViewIds.toolsTitle);
        titleView.setTypeface(FontLoader.getRegularFont(activity));
        titleView.setText(activity.getString(StringIds.toolsTitle));
        titleView.setContentDescription(activity.getString(StringIds.toolsTitleDescription));

        toggleView = root.findViewById(ViewIds.toolsToggle);
        toggleView.setText(activity.getResources().getString(StringIds.toolsExpand));
        gridSpacing = this.activity.getResources().getDimensionPixelSize(DimenIds.gridSpacing);


        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands when the default rows are showing. For example, 14 items need ceil(14 /
                // 4) = 4 rows, so the container animates to heightForRows(4). Any other count
                // collapses back to three rows. The toggle is visible only online with more than
                // 12 items, so an expansion always needs four or more rows.
                if (rowCount == defaultRows) {
                    rowCount = rowsForCount(itemCount);
                    Utility.animateHeight(container, heightForRows(rowCount));
                    toggleView.setText(activity.getResources().getString(StringIds.toolsCollapse));
                } else {
                    rowCount = defaultRows;
                    Utility.animateHeight(container, heightForRows(rowCount));
                    toggleView.setText(activity.getResources().getString(StringIds.toolsExpand));
                }
            }
        });


        // Each emission resets the label and rebuilds the grid. The posted applyGridHeight then
        // sets rowCount back to 3, so the label and the toggle state agree again.
        toolsRepository.initSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object result) {
                toggleView.setText(activity.getResources().getString(StringIds.toolsExpand));
                bindItems();
            }
        });

        bindItems();

    }

    /**
     * Works from the first grid child's height plus the spacing. For example, 100 px tiles with 8
     * px spacing give (100 + 8) * 3 = 324 px for three rows. The grid needs at least one child,
     * because getChildAt(0) returns null otherwise.
     */
    private int heightForRows(int rows) {
        return (grid.getChildAt(0).getHeight() + gridSpacing) *  rows;
    }

    /** Display title for a permission key. */


    private String resolveTitle(String permissionKey) {
        // Checks the key against each key string in turn, and the first match wins. The QR key,
        // whose title resource comes from navigationProvider, is returned unchanged; an unknown
        // key gives an empty string. navigationProvider.getValue() is called only when the chain
        // reaches that check.
        if (permissionKey.equals(activity.getResources().getString(StringIds.keyStocks))) {
            return activity.getResources().getString(StringIds.titleStocks);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyProduct))) {
            return activity.getResources().getString(StringIds.titleProduct);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyPartsList))) {
            return activity.getResources().getString(StringIds.titlePartsList);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyWarranty))) {
            return activity.getResources().getString(StringIds.titleWarranty);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyDocumentsTile))) {
            return activity.getResources().getString(StringIds.titleDocuments);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keySupport))) {
            return activity.getResources().getString(StringIds.titleSupport);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyAhri))) {
            return activity.getResources().getString(StringIds.titleAhri);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyFlashlight))) {
            return activity.getResources().getString(StringIds.titleFlashlight);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyToolsPage))) {
            return activity.getResources().getString(StringIds.titleToolsPage);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyCalculators))) {
            return activity.getResources().getString(StringIds.titleCalculators);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyBranchLookup))) {
            return activity.getResources().getString(StringIds.titleBranchLookup);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keySupportRequest))) {
            return activity.getResources().getString(StringIds.titleSupportRequest);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyShop))) {
            return activity.getResources().getString(StringIds.titleShop);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyExpressOrder))) {
            return activity.getResources().getString(StringIds.titleExpressOrder);
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyOnlineShop))) {
            return activity.getResources().getString(StringIds.titleOnlineShop);
        } else if (permissionKey.equals(activity.getResources().getString(navigationProvider.getValue().getQrTitleId()))) {
            return permissionKey;
        }
        return "";
    }

    private int resolveIcon(String permissionKey) {
        // Uses the same key order as resolveTitle. Flashlight starts with the off icon, which
        // onItemClicked later swaps. Online shop takes whatever
        // MenuItemBadgeHelper.quickListVisibility() returns, QR takes navigationProvider's icon,
        // and an unknown key gives -1.
        if (permissionKey.equals(activity.getResources().getString(StringIds.keyStocks))) {
            return DrawableIds.iconStocks;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyProduct))) {
            return DrawableIds.iconProduct;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyPartsList))) {
            return DrawableIds.iconPartsList;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyWarranty))) {
            return DrawableIds.iconWarranty;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyDocumentsTile))) {
            return DrawableIds.iconDocuments;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keySupport))) {
            return DrawableIds.iconSupport;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyAhri))) {
            return DrawableIds.iconAhri;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyFlashlight))) {
            return DrawableIds.iconFlashlightOff;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyToolsPage))) {
            return DrawableIds.iconToolsPage;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyCalculators))) {
            return DrawableIds.iconCalculators;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyBranchLookup))) {
            return DrawableIds.iconBranchLookup;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keySupportRequest))) {
            return DrawableIds.iconSupportRequest;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyShop))) {
            return DrawableIds.iconShop;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyExpressOrder))) {
            return DrawableIds.iconExpressOrder;
        } else if (permissionKey.equals(activity.getResources().getString(StringIds.keyOnlineShop))) {
            return MenuItemBadgeHelper.quickListVisibility();
        } else if (permissionKey.equals(activity.getResources().getString(navigationProvider.getValue().getQrTitleId()))) {
            return navigationProvider.getValue().getQrIconId();
        }
        return -1;
    }


    /** Handle tile taps via permission key. */


    private void onItemClicked(ToolItem item) {

        // Compares item.title with the same key strings, and the first match wins. The no-action
        // key, or a title that matches nothing, does nothing.
        if (item.title.equals(activity.getResources().getString(StringIds.keyStocks))) {
            openLanding(LandingType.STOCKS);

        } else if (item.title.equals(activity.getResources().getString(StringIds.keyProduct))) {
            openLanding(LandingType.PRODUCT);

        } else if (item.title.equals(activity.getResources().getString(StringIds.keyPartsList))) {
            openLanding(LandingType.PARTSLIST);

        } else if (item.title.equals(activity.getResources().getString(StringIds.keyWarranty))) {
            openLanding(LandingType.WARRANTY);

        } else if (item.title.equals(activity.getResources().getString(StringIds.keyDocumentsTile))) {
            openLanding(LandingType.DOCUMENTS);

        } else if (item.title.equals(activity.getResources().getString(StringIds.keySupport))) {
            SupportLauncher.launch(activity);

        } else if (item.title.equals(activity.getResources().getString(StringIds.keyAhri))) {
            openLanding(LandingType.AHRI);

        } else if (item.title.equals(activity.getResources().getString(StringIds.keyFlashlight))) {

            FlagStore flashlight = ServiceLocator.get(FlagStore.class);

            // Where the device has a flashlight, the current enabled state decides the new one,
            // the icon is swapped to match, and notifyDataSetChanged redraws the tile. Otherwise a
            // short toast is shown.
            if (flashlight.isAvailable()) {
                if (flashlight.enabled) {
                    flashlight.setFlashlight(activity, false);
                    item.iconRes = DrawableIds.iconFlashlightOff;
                    adapter.notifyDataSetChanged();
                } else {
                    flashlight.setFlashlight(activity, true);
                    item.iconRes = DrawableIds.iconFlashlightOn;
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(activity, "No Flashlight available on this device", Toast.LENGTH_SHORT).show();
            }

        } else if (item.title.equals(activity.getResources().getString(StringIds.keyToolsPage))) {
            // The tools-page tile opens the feedback screen with a source extra. The
            // support-request tile below opens the same screen without that extra, after recording
            // an analytics event.
            AppNavigator registry = ServiceLocator.get(AppNavigator.class);
            Intent intent = registry.feedbackIntent(activity);
            intent.putExtra("pageComingFromName", "Tools Card");
            activity.startActivity(intent);

        } else if (item.title.equals(activity.getResources().getString(StringIds.keyCalculators))) {
            openLanding(LandingType.CALCULATORS);

        } else if (item.title.equals(activity.getResources().getString(StringIds.keySupportRequest))) {
            AnalyticsController analytics = ServiceLocator.get(AnalyticsController.class);
            analytics.trackToolsClick();

            AppNavigator registry = ServiceLocator.get(AppNavigator.class);
            Intent intent = registry.feedbackIntent(activity);
            activity.startActivity(intent);

        } else if (item.title.equals(activity.getResources().getString(StringIds.keyNoAction))) {

        } else if (item.title.equals(activity.getResources().getString(StringIds.keyBranchLookup))) {

            AppNavigator registry = ServiceLocator.get(AppNavigator.class);
            Intent intent = registry.branchInformationIntent(activity);
            intent.putExtra("currentFragment", "branchLookup");
            activity.startActivity(intent);

        } else if (item.title.equals(activity.getResources().getString(StringIds.keyShop))) {
            // Both shop tiles open the web view with the base URL and the same redirect path.
            openWebView(AppConstants.baseUrl + "",  "/customer/account/login/?referer=");

        } else if (item.title.equals(activity.getResources().getString(StringIds.keyExpressOrder))) {
            openLanding(LandingType.EXPRESS_ORDER);

        } else if (item.title.equals(activity.getResources().getString(StringIds.keyOnlineShop))) {
            openWebView(AppConstants.baseUrl + "",  "/customer/account/login/?referer=");

        } else if (item.title.equals(activity.getResources().getString(navigationProvider.getValue().getQrTitleId()))) {
            openLanding(LandingType.QR_PAYMENTS);
        }
    }

    /** Navigate to a landing page by dashboard type. */
    private void openLanding(LandingType landingType) {
        AppNavigator registry = ServiceLocator.get(AppNavigator.class);

        // Starts from the home intent, so a type with no branch below still opens the home page.
        // The QR branch takes its intent from navigationProvider rather than from the navigator.
        Intent intent = registry.homePageIntent(activity);

        if (landingType == LandingType.HOME) {
            intent = registry.homePageIntent(activity);
        } else if (landingType == LandingType.DOCUMENTS) {
            intent = registry.documentsPageIntent(activity);
        } else if (landingType == LandingType.WARRANTY) {
            intent = registry.warrantyPageIntent(activity);
        } else if (landingType == LandingType.PARTSLIST) {
            intent = registry.partsListPageIntent(activity);
        } else if (landingType == LandingType.PRODUCT) {
            intent = registry.productPageIntent(activity);
        } else if (landingType == LandingType.AHRI) {
            intent = registry.ahriPageIntent(activity);
        } else if (landingType == LandingType.STOCKS) {
            intent = registry.stockPageIntent(activity);
        } else if (landingType == LandingType.CALCULATORS) {
            intent = registry.calculatorsPageIntent(activity);
        } else if (landingType == LandingType.EXPRESS_ORDER) {
            intent = registry.expressOrderIntent(activity);
        } else if (landingType == LandingType.QR_PAYMENTS) {
            intent = navigationProvider.getValue().getQrIntent();
        }

        // Each landing intent carries its type, serialized inside a Bundle stored under
        // "bundleKey", for the receiving screen to read.
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", landingType);
        intent.putExtra("bundleKey", bundle);

        activity.startActivity(intent);
    }

    /** Open a URL in the shop WebView. */
    private void openWebView(String baseUrl, String redirectPath) {

        AppNavigator registry = ServiceLocator.get(AppNavigator.class);
        Intent intent = registry.webViewIntent(activity);
        intent.putExtra("urlString", baseUrl);
        intent.putExtra("urlRedirect", redirectPath);
        intent.putExtra("source", "shop webview");
        activity.startActivity(intent);
    }

    /** Sets the grid height once the view has been laid out. */
    private void adjustHeightWhenLaid(View contentView) {
        // post queues the work on the view's message queue, so it runs on the UI thread after the
        // pending layout, once the container and tiles can have sizes.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = container.getLayoutParams();
                // applyGridHeight stores the online state in showAll, so the second call runs only
                // when a later isOnline query answers differently; it then re-applies the height
                // with that answer.
                boolean initialShowAll = ServiceLocator.get(ConnectivityService.class).isOnline(activity);
                applyGridHeight(params, initialShowAll);

                if (showAll != ServiceLocator.get(ConnectivityService.class).isOnline(activity)) {
                    applyGridHeight(params, ServiceLocator.get(ConnectivityService.class).isOnline(activity));
                }
            }
        });
    }

    /** Build visible tiles. Online: permission list. Offline: flashlight and calculators only. */
    private ArrayList<ToolItem> buildItems() {
        ArrayList<String> displayedOptions = new ArrayList<>();

        // Online tiles follow the repository's permission list and show the toggle; offline keeps
        // only flashlight and calculators and hides it. bindItems may hide the toggle afterwards.
        if (ServiceLocator.get(ConnectivityService.class).isOnline(activity)) {
            displayedOptions.addAll(toolsRepository.getPermissionList(activity));
            toggleView.setVisibility(View.VISIBLE);
        } else {
            displayedOptions.add(activity.getString(StringIds.keyFlashlight));
            displayedOptions.add(activity.getString(StringIds.keyCalculators));
            toggleView.setVisibility(View.GONE);
        }

        ArrayList<ToolItem> itemList = new ArrayList<>();
        for (int i = 0; i < displayedOptions.size(); i++) {
            String title = resolveTitle(displayedOptions.get(i));
            int iconRes = resolveIcon(displayedOptions.get(i));
            itemList.add(new ToolItem(title, iconRes, displayedOptions.get(i)));
        }
        return itemList;
    }

    private void applyGridHeight(ViewGroup.LayoutParams params, boolean showAllFlag) {
        // Takes the container's current height. Resetting rowCount to three rows means the
        // toggle's next tap after any rebind expands.
        int parentHeight = container.getHeight();

        showAll = showAllFlag;
        rowCount = 3;
        View tile = grid.getChildAt(0);
        // A zero height leaves the cache at zero until a later call sees a laid-out container.
        cachedHeight = (cachedHeight > 0) ? cachedHeight : parentHeight;

        // Row-based height; before the first tile is laid out it is estimated from the container height
        if (tile != null) {
            // Once a tile is laid out, the online height is exactly three rows from heightForRows;
            // offline, the container keeps its current height.
            params.height = showAll
                    ? heightForRows(rowCount)
                    : parentHeight;
        } else {
            showAll = showAllFlag;
            // Without a tile the height is estimated. heightPercent(3) is 28, so a cached 200 px
            // gives an offset of 28 * 200 / 100 = 56 and an online height of 200 * 3 - 56 = 544
            // px. Integer division truncates: a cached 150 px gives an offset of 42.
            gridOffset = (heightPercent(rowCount) * cachedHeight) / 100;
            params.height = showAll
                    ? (cachedHeight * rowCount) - gridOffset
                    : cachedHeight;
        }

        container.setLayoutParams(params);
    }

    /** Calculate needed rows for given item count based on column count (4). */
     int rowsForCount(int itemCount) {
        // Divides in double to round up for four columns: 12 items give 3 rows, 13 give 4 and 0
        // give 0. The 4 must match setNumColumns in bindItems.
        int offset = (int) Math.ceil((double) itemCount / 4);
        return offset;
    }

    /** Entry point: populate tiles and configure grid. */
    public void bindItems() {
        ArrayList<ToolItem> toolItems = buildItems();
        // Twelve or fewer items fit the three default rows of four, so the toggle is hidden. This
        // runs after buildItems, which may have just shown it.
        itemCount = toolItems.size();
        if (itemCount <= 12) {
            toggleView.setVisibility(View.GONE);
        }

        // A new adapter and click subscription are created on every bind, including each
        // initSubject rebind, and taps reach onItemClicked through clickSubject.
        adapter = new StockListAdapter(activity, LayoutIds.toolGridItem, toolItems);
        grid.setAdapter(adapter);

        adapter.clickSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object obj) {
                ToolItem item = (ToolItem) obj;
                onItemClicked(item);
            }
        });

        grid.setNumColumns(4);
        adjustHeightWhenLaid(itemView);
    }

    private int heightPercent(int rows) {

        // Percentage of the cached height subtracted in the tile-less estimate. Two rows give 7.
        // Otherwise increment is 1 plus 3 for each row past three, and the result is 7 * (rows +
        // increment): 3 rows give 28, 4 rows give 7 * (4 + 4) = 56, and 1 row gives 14.
        int heightMultiplier = 7;

        if (rows != 2) {
            int increment = 1;
            for (int i = 3; i < rows; i++) {
                increment += 3;
            }
            heightMultiplier = 7 * (rows + increment);
        }

        return heightMultiplier; // percentage
    }
    }
