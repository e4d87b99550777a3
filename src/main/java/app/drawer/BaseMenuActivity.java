/*
 * An abstract base activity that inflates the shared options menu and shows each action item
 * according to protected show flags that subclasses set before the menu is created. It also ties
 * its event subscriptions to the resume/pause cycle. onCreate fetches services from
 * ServiceLocator, looks up the overlay views and builds the offline and maintenance dialogs.
 * onResume subscribes to the offline, maintenance, connectivity, region and cart-count streams,
 * and onPause releases them all. Callbacks switch to the UI thread before touching dialogs, badges
 * or pickers. Picking a region selects that market in the session manager and can show a
 * full-screen overlay on the landing page.
 */
package app.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.contractor.ContractorAssistController;
import app.contractor.ProductDetailController;
import preferences.AppPreferences;
import app.contractor.web.DialogHelper;
import app.contractor.web.ImageLoader;
import app.contractor.web.ShareHelper;
import app.contractor.web.Utility;

import logging.Logger;

import app.locator.ServiceLocator;

import com.selveno.presentation.activity.landingpage.LandingPageActivity;
import com.selveno.domain.models.userInfo.AccountRegion;

import landing.LandingType;

import network.ConnectivityService;

import res.ColorIds;
import res.DrawableIds;
import res.ImageRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import res.ViewIds;

import callbacks.ActionCallback;

import rx.Subscription;

import subjects.Subject2;

import kotlin.Unit;

import java.util.List;

abstract public class BaseMenuActivity extends BaseDrawerActivity {

    /**
     * Shows the prebuilt offline dialog on the UI thread each time the offline event stream emits,
     * ignoring the value. offlineDialog is assigned in onCreate, before onResume subscribes this
     * callback; maintenanceCallback below works the same way for maintenanceDialog.
     */
    private final ActionCallback<Object> offlineCallback = new ActionCallback<Object>() {
        @Override
        public void call(final Object value) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    offlineDialog.show();
                }
            });
        }
    };

    private final ActionCallback<Object> maintenanceCallback = new ActionCallback<Object>() {
        @Override
        public void call(final Object value) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    maintenanceDialog.show();
                }
            });
        }
    };

    /**
     * Source of offlineEvents and maintenanceEvents, which onResume subscribes to.
     */
    private ContractorAssistController eventService;

    /**
     * Provides cartCountSubject and the two cart error streams used by subscribeCartCount.
     */
    ProductDetailController cartService;

    Logger logger2;

    /**
     * Re-emits every connectivity value seen by subscribeConnectivity, so subclasses can observe
     * connection changes through one subject.
     */
    protected Subject2<Object> connectionSubject;

    protected ConnectivityService connectivityService;

    protected AppPreferences regionStore;

    /**
     * Set by bindMenuItems and null until the options menu is first created; refreshCartBadge and
     * onResume test shareItem for null for that reason.
     */
    protected MenuItem shareItem;
    protected MenuItem searchItem;
    protected MenuItem helpItem;
    protected MenuItem filterItem;
    protected MenuItem sortItem;
    protected MenuItem notesItem;
    protected MenuItem printItem;
    protected MenuItem favoriteItem;
    protected MenuItem callItem;
    protected MenuItem reorderItem;
    protected MenuItem cartItem;
    protected MenuItem archiveItem;

    private Context appContext3;

    protected Toolbar toolbar3;

    /**
     * Two separate overlay hosts found in onCreate: showOverlayImage uses overlayLayout, while
     * setOverlayVisible uses overlayContainer and overlayImage.
     */
    private RelativeLayout overlayLayout;
    FrameLayout overlayContainer;
    protected ImageView overlayImage;

    /**
     * regionSub holds the offlineEvents subscription and dialogSub the maintenanceEvents one; both
     * are opened in onResume and ended in onPause.
     */
    private Subscription regionSub;
    private Subscription dialogSub;

    /**
     * When true, onCreateOptionsMenu skips inflation and bindMenuItems skips attaching listeners.
     * This class starts it at false and only reads it.
     */
    protected boolean menuCreated = false;

    private Subscription connectionSub;

    private Subscription regionsSub;
    private Subscription cartCountSub;
    private Subscription cartErrorSub;
    private Subscription cartUnauthSub;

    /**
     * Last value from cartCountSubject, written on the UI thread and drawn by refreshCartBadge.
     */
    private int cartItemCount = 0;

    /**
     * Visibility flags that bindMenuItems applies to the matching menu items, so a subclass must
     * set them before the menu is created. Only share is visible by default.
     */
    protected boolean showShareItem = true;
    protected boolean showHelpItem = false;
    protected boolean showSearchItem = false;
    protected boolean showFilterItem = false;
    protected boolean showSortItem = false;
    protected boolean showNotesItem = false;
    protected boolean showPrintItem = false;
    protected boolean showFavoriteItem = false;
    protected boolean showCallItem = false;
    protected boolean showReorderItem = false;
    protected boolean showCartItem = false;
    protected boolean showArchiveItem = false;

    /**
     * Acts only for a LandingPageActivity whose landing type equals LandingType.RALDALIX; for any
     * other activity it does nothing.
     */
    private void showRaldalixOverlay() {
        if (this instanceof LandingPageActivity) {
            if (((LandingPageActivity) this).getLandingType().equals(LandingType.RALDALIX)) {
                showOverlayImage(true);
            }
        }
    }

    /**
     * The Integer passed to invoke is used directly as an index into regions, so the dialog rows
     * must be in the same order as the list given here; an index outside it throws
     * IndexOutOfBoundsException.
     */
    private kotlin.jvm.functions.Function1<Integer, Unit> buildRegionListener(final List<AccountRegion> regions) {
        return new kotlin.jvm.functions.Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer i) {
                AccountRegion selected = regions.get(i);
                sessionManager.selectMarket(false, selected.marketCode);
                showRaldalixOverlay();

                return null;
            }
        };
    }

    /**
     * Unsubscribes any earlier cart subscriptions first, so the calls from both
     * onCreateOptionsMenu and onResume never leave duplicate listeners. Count updates are applied
     * to the badge on the UI thread, and both error streams are only logged.
     */
    private void subscribeCartCount() {
        if (cartCountSub != null) {
            cartCountSub.unsubscribe();
        }
        if (cartErrorSub != null) {
            cartErrorSub.unsubscribe();
        }
        if (cartUnauthSub != null) {
            cartUnauthSub.unsubscribe();
        }
        cartCountSub = cartService.cartCountSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(final Object count) {
                // A count that arrives while the activity reference is null is dropped, and the
                // badge keeps its previous number.
                if (BaseMenuActivity.this.activity == null) {
                    return;
                }
                BaseMenuActivity.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The subject must emit an Integer; any other type throws
                        // ClassCastException on the UI thread.
                        cartItemCount = (Integer) count;
                        refreshCartBadge();
                    }
                });
            }
        });

        cartErrorSub = cartService.cartCountError.subscribe(
                new ActionCallback<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logger2.e("cartItemCount/Failure", 'e', throwable.getMessage());
                    }
                });

        cartUnauthSub = cartService.cartSessionError.subscribe(
                new ActionCallback<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logger2.e("cartItemCount/Failure/Unauthorized", 'e', throwable.getMessage());
                    }
                });
    }

    /**
     * Called from onPause to end every stream that onResume opened, so no callback reaches dialogs
     * or views while paused. The null checks cover streams that were never started, such as cart
     * subscriptions before the menu exists.
     */
    private void unsubscribeAll2() {
        if (connectionSub != null) {
            connectionSub.unsubscribe();
        }

        if (regionSub != null) {
            regionSub.unsubscribe();
        }

        if (dialogSub != null) {
            dialogSub.unsubscribe();
        }

        if (cartCountSub != null) {
            cartCountSub.unsubscribe();
        }

        if (cartErrorSub != null) {
            cartErrorSub.unsubscribe();
        }

        if (cartUnauthSub != null) {
            cartUnauthSub.unsubscribe();
        }

        regionsSub.unsubscribe();
    }

    /**
     * Each accountRegions emission is cast to a list of AccountRegion and shown in a picker on the
     * UI thread; called on every onResume and released in onPause.
     */
    private void subscribeRegions() {
        regionsSub = sessionManager.accountRegions.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(final Object value) {
                final List<AccountRegion> regions = (List<AccountRegion>) value;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRegionPicker(regions);
                    }
                });
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return LayoutIds.activityBaseMenu;
    }

    /**
     * Looks up each item in the inflated menu and applies its show flag. Every findItem result is
     * used without a null check, so the menu resource must contain all twelve ids.
     */
    private void bindMenuItems(Menu menu) {
        searchItem = menu.findItem(ViewIds.actionSearch);
        searchItem.setVisible(showSearchItem);
        // Runs when only searchItem has been bound in this pass. The other item fields still hold
        // older values, which are null on first creation.
        onMenuItemsBound();

        filterItem = menu.findItem(ViewIds.actionFilter);
        filterItem.setVisible(showFilterItem);

        sortItem = menu.findItem(ViewIds.actionSort);
        sortItem.setVisible(showSortItem);

        notesItem = menu.findItem(ViewIds.actionNotes);
        notesItem.setVisible(showNotesItem);

        shareItem = menu.findItem(ViewIds.actionShare);
        shareItem.setVisible(showShareItem);

        helpItem = menu.findItem(ViewIds.actionHelp);
        helpItem.setVisible(showHelpItem);

        callItem = menu.findItem(ViewIds.actionCall);
        callItem.setVisible(showCallItem);

        printItem = menu.findItem(ViewIds.actionPrint);
        printItem.setVisible(showPrintItem);

        favoriteItem = menu.findItem(ViewIds.actionFavorite);
        favoriteItem.setVisible(showFavoriteItem);

        reorderItem = menu.findItem(ViewIds.actionReorder);
        reorderItem.setVisible(showReorderItem);
        // The reorder and cart icons get the menuIconTint colour; DrawableCompat.wrap makes the
        // tint work across API levels.
        Drawable drawable = DrawableCompat.wrap(reorderItem.getIcon());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, ColorIds.menuIconTint));

        cartItem = menu.findItem(ViewIds.actionCart);
        Drawable cartDrawableLayered = DrawableCompat.wrap(cartItem.getIcon());
        DrawableCompat.setTint(cartDrawableLayered, ContextCompat.getColor(this, ColorIds.menuIconTint));
        cartItem.setVisible(showCartItem);

        archiveItem = menu.findItem(ViewIds.actionArchive);
        archiveItem.setVisible(showArchiveItem);

        // Click listeners are attached only while menuCreated is false.
        if (!menuCreated) {

            searchItem.setVisible(showSearchItem);

            shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.shareText(sessionManager.getShareContent(), BaseMenuActivity.this.activity);
                        }
                    });

                    // Returning false leaves the click unconsumed, so the framework continues its
                    // normal menu handling after the share runs.
                    return false;
                }
            });

            helpItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return false;
                }
            });
        }
    }

    /**
     * If mapRegionNames yields an empty list, no dialog is shown.
     */
    protected void showRegionPicker(List<AccountRegion> regions) {
        List<String> market_names = sessionManager.mapRegionNames(regions);

        if (!market_names.isEmpty()) {
            DialogHelper.showListDialog(BaseMenuActivity.this, market_names, StringIds.selectMarketTitle, buildRegionListener(regions));
        }
    }

    /**
     * Adds or removes the full-screen overlay image.
     *
     * @param setImage whether the overlay image is shown
     */
    public void setOverlayVisible(boolean setImage) {
        // Showing creates a new ImageView on every call and adds it to overlayContainer. Hiding
        // removes the current overlayImage and replaces the field with a new detached ImageView,
        // so calling true twice adds two images and a single false removes only the later one.
        if (setImage) {
            overlayImage = new ImageView(this);

            ImageLoader imageLoader = ServiceLocator.get(ImageLoader.class);
            imageLoader.loadResource(this, ImageRes.fullScreenOverlay, overlayImage);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            overlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
            overlayContainer.addView(overlayImage, lp);
            overlayContainer.setVisibility(View.VISIBLE);

        } else {
            overlayContainer.setVisibility(View.GONE);
            overlayContainer.removeView(overlayImage);
            overlayImage = new ImageView(this);
        }
    }

    /**
     * Safe to call from background callbacks because the work is posted to the UI thread. true
     * loads raldalixOverlay into the layout's image and brings it and the layout to the front;
     * false only hides the layout. A null show throws on unboxing.
     */
    public void showOverlayImage(final Boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    ImageView image = (ImageView) overlayLayout.findViewById(ViewIds.overlayImage);
                    ImageLoader imageLoader = ServiceLocator.get(ImageLoader.class);
                    imageLoader.loadResource(appContext3, DrawableIds.raldalixOverlay, image);
                    image.bringToFront();
                    overlayLayout.setVisibility(View.VISIBLE);
                    overlayLayout.bringToFront();
                } else {
                    overlayLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Empty hook for subclasses, called from bindMenuItems.
     */
    protected void onMenuItemsBound() {

    }

    /**
     * Draws cartItemCount as a badge on the share item's icon, which must be a LayerDrawable or
     * the cast throws. Before the menu exists, shareItem is null and nothing happens.
     */
    protected void refreshCartBadge() {
        if (shareItem != null) {
            LayerDrawable shareItemIconLayer = (LayerDrawable) shareItem.getIcon();
            Utility.setBadgeCount(getApplicationContext(), shareItemIconLayer, cartItemCount);
        }
    }

    /**
     * Logs each connectivity value and forwards it to connectionSubject; opened in onResume and
     * ended in onPause through connectionSub.
     */
    protected void subscribeConnectivity() {
        ConnectivityService connectivity = ServiceLocator.get(ConnectivityService.class);
        connectionSub = connectivity.observeConnection(getApplicationContext()).subscribe(new ActionCallback<Boolean>() {
            @Override
            public void call(Boolean conn) {
                BaseMenuActivity.this.logger.e(LOG_TAG, 'e', "connection = " + conn);
                connectionSubject.onNext(conn);
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The overlay views are looked up after super.onCreate; if no content view is set by then,
        // both findViewById calls return null.
        super.onCreate(savedInstanceState);

        appContext3 = getApplicationContext();

        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        connectivityService = ServiceLocator.get(ConnectivityService.class);
        eventService = ServiceLocator.get(ContractorAssistController.class);
        regionStore = ServiceLocator.get(AppPreferences.class);
        Subject2.create();
        connectionSubject = Subject2.create();
        cartService = ServiceLocator.get(ProductDetailController.class);

        logger2 = ServiceLocator.get(Logger.class);

        overlayLayout = findViewById(ViewIds.overlayLayout);
        overlayContainer = findViewById(ViewIds.overlayContainer);

        // Despite their names, these only build and store the dialogs; the offline and maintenance
        // callbacks show them later.
        showOfflineDialog();
        showMaintenanceDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always returns true so the menu is displayed, even when inflation is skipped.
        if (!menuCreated) {
            getMenuInflater().inflate(MenuRes.mainMenu, menu);
            bindMenuItems(menu);
            subscribeCartCount();
        }
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        unsubscribeAll2();
    }

    @Override
    public void onResume() {
        super.onResume();
        regionSub = eventService.offlineEvents.subscribe(offlineCallback);
        dialogSub = eventService.maintenanceEvents.subscribe(maintenanceCallback);
        subscribeConnectivity();
        // On first launch shareItem is still null here, so onCreateOptionsMenu starts the cart
        // subscription; on later resumes this call restores it after onPause dropped it.
        if (shareItem != null) {
            subscribeCartCount();
        }
        subscribeRegions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Puts the message in the text view nested inside dialogContent and makes both the close and
     * OK buttons simply dismiss the same dialog.
     */
    void bindDialogView(View dialogView, final AlertDialog dlg, String message) {
        TextView textView = dialogView.findViewById(ViewIds.dialogContent).findViewById(ViewIds.dialogText);
        textView.setText(message);

        ImageButton closeButton = dialogView.findViewById(ViewIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Button okButton = dialogView.findViewById(ViewIds.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Built once per onCreate and reused for every later offline or maintenance event.
     */
    private AlertDialog offlineDialog;
    private AlertDialog maintenanceDialog;

    void showOfflineDialog() {
        View dialogView = getLayoutInflater().inflate(LayoutIds.infoDialog, null);
        AlertDialog dialog = DialogHelper.createDialog(BaseMenuActivity.this, dialogView);
        offlineDialog = dialog;
        bindDialogView(dialogView, dialog, getResources().getString(StringIds.offlineMessage));
    }

    void showMaintenanceDialog() {
        View dialogView = getLayoutInflater().inflate(LayoutIds.infoDialog, null);
        AlertDialog dialog = DialogHelper.createDialog(BaseMenuActivity.this, dialogView);
        maintenanceDialog = dialog;
        bindDialogView(dialogView, dialog, getResources().getString(StringIds.maintenanceMessage));
    }

}
