package com.es.CEdev.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.es.CEdev.R;
import com.es.CEdev.managers.SessionHandler;
import com.es.CEdev.utils.AppConfig;
import com.es.CEdev.utils.AppServices;

import logging.Logger;

/**
 * Base of the older screens: a toolbar (default_toolbar) over one fragment container
 * (frame_body) in layout activity_base, the shared options menu (search, help, cart, filter,
 * refresh, share, print, save, FAQ, done, scan, inventory ...; each screen decides which show),
 * fragment transactions on both fragment kinds, and the user's session under the names the screens
 * use (sessionController, appState, permissions, cartPolicy, regionChecker, userManager).
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String SEARCH_ACTIVITY = "com.selveno.presentation.activity.SearchActivity";
    private static final String WEB_VIEW_ACTIVITY = "com.selveno.presentation.activity.WebViewActivity";
    private static final String SCANNER_ACTIVITY = "com.selveno.presentation.activity.ScannerActivity";

    // region screen state

    /** The screen itself; set by subclasses in onCreate. */
    protected Activity currentActivity;
    protected Activity activity;
    protected Logger logger;
    protected Logger activityLogger;

    protected Toolbar toolbar;
    protected Toolbar defaultToolbar;
    protected Toolbar actionToolbar;

    /** The screen is the first of its task; back leaves the app instead of going up. */
    protected boolean isRootActivity = true;
    /** The screen is opened from outside the app (links), so up returns home. */
    protected boolean isFrontFacing;
    protected boolean isKeyboardVisible;
    protected boolean usesFragments;
    protected boolean useNavigationIcon = true;
    /** No options menu items are created while set. */
    protected boolean hideToolbarActions;
    protected boolean pendingRefresh;
    protected boolean usesCancelIcon;
    protected boolean toolbarMenuEnabled = true;
    protected boolean toolbarBackEnabled = true;
    /** The screen is in the foreground. */
    protected boolean isInForeground;

    // endregion

    // region the user's session

    protected SessionHandler sessionController;
    protected SessionHandler appState;
    protected SessionHandler permissions;
    protected SessionHandler cartPolicy;
    protected SessionHandler regionChecker;
    protected SessionHandler userManager;

    // endregion

    // region menu

    protected MenuItem searchMenuItem;
    protected MenuItem helpMenuItem;
    protected MenuItem cartMenuItem;
    protected MenuItem barcodeMenuItem;
    protected MenuItem filterMenuItem;
    protected MenuItem refreshMenuItem;
    protected MenuItem secondaryMenuItem;
    protected MenuItem shareMenuItem;
    protected MenuItem printMenuItem;
    protected MenuItem saveMenuItem;
    protected MenuItem faqMenuItem;
    protected MenuItem shareItem;
    protected MenuItem searchItem;
    protected MenuItem doneItem;
    protected MenuItem scanItem;
    protected MenuItem inventoryItem;

    protected boolean showSearch = true;
    protected boolean showHelpItem;
    protected boolean showRefreshItem;
    protected boolean showSaveItem;
    protected boolean showFaqItem;
    protected boolean showShareItem;
    protected boolean showDoneItem;
    protected boolean showScanItem;
    protected boolean showInventoryItem;
    protected boolean showHomeUp = true;

    // endregion

    /** Id of the screen's toolbar view in activity_base. */
    protected abstract int getToolbarId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        activity = this;
        currentActivity = this;
        logger = AppServices.getInstance().getLogger(this);
        activityLogger = logger;
        SessionHandler session = AppServices.getInstance().getSessionHandler(this);
        sessionController = session;
        appState = session;
        permissions = session;
        cartPolicy = session;
        regionChecker = session;
        userManager = session;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setForegroundState(true);
        AppServices.getInstance().getUserPreferences(this).setActivity(this);
        String message = appState.takePendingMessage();
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        setForegroundState(false);
    }

    // region toolbar

    /**
     * Makes the toolbar the screen's action bar, with the up arrow unless the screen hides it.
     */
    public void setupToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayHomeAsUpEnabled(useNavigationIcon && showHomeUp);
        }
        Integer color = getToolbarColor();
        if (color != null) {
            toolbar.setBackgroundColor(getResources().getColor(color));
        }
    }

    /** Same as {@link #setupToolbar(Toolbar)}. */
    public void setToolbar(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    /**
     * Shows the title in the toolbar's title view, or as the action bar title when the toolbar has
     * no title view.
     */
    public void setToolbarTitle(String title) {
        TextView titleView = findViewById(R.id.toolbarTitle);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
            View logo = findViewById(R.id.toolbarLogo);
            if (logo != null) {
                logo.setVisibility(title == null || title.isEmpty() ? View.VISIBLE : View.GONE);
            }
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(title);
        }
    }

    /** Shows or hides the up arrow. */
    public void showBackButton(boolean show) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(show);
        }
    }

    public void setHomeButtonVisible(boolean visible) {
        showHomeUp = visible;
        showBackButton(visible);
    }

    public void setBackButtonEnabled(boolean enabled) {
        toolbarBackEnabled = enabled;
        showBackButton(enabled);
    }

    public void setBackNavigationEnabled(boolean enabled) {
        setBackButtonEnabled(enabled);
    }

    public void setBackEnabled(boolean enabled) {
        setBackButtonEnabled(enabled);
    }

    /**
     * Configures the toolbar for a screen hosting fragments: with the cancel style the up arrow
     * closes the screen, otherwise it goes back.
     */
    public void configureToolbar(boolean hostsFragments) {
        usesFragments = hostsFragments;
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Background colour of the toolbar for this brand, as a colour resource, or null for the
     * theme's colour.
     */
    protected Integer getToolbarColor() {
        return R.color.toolbarBrand;
    }

    // endregion

    // region menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (hideToolbarActions) {
            return true;
        }
        searchMenuItem = addItem(menu, "Search", android.R.drawable.ic_menu_search, showSearch);
        searchItem = searchMenuItem;
        searchMenuItem.setOnMenuItemClickListener(item -> {
            openScreen(SEARCH_ACTIVITY);
            return true;
        });
        barcodeMenuItem = addItem(menu, "Scan", android.R.drawable.ic_menu_camera, false);
        barcodeMenuItem.setOnMenuItemClickListener(item -> {
            openScreen(SCANNER_ACTIVITY);
            return true;
        });
        scanItem = addItem(menu, "Scan", android.R.drawable.ic_menu_camera, showScanItem);
        inventoryItem = addItem(menu, "Inventory", android.R.drawable.ic_menu_agenda, showInventoryItem);
        filterMenuItem = addItem(menu, "Filter", android.R.drawable.ic_menu_sort_by_size, false);
        refreshMenuItem = addItem(menu, "Refresh", android.R.drawable.ic_popup_sync, showRefreshItem);
        helpMenuItem = addItem(menu, "Help", android.R.drawable.ic_menu_help, showHelpItem);
        faqMenuItem = addItem(menu, "FAQ", android.R.drawable.ic_menu_help, showFaqItem);
        saveMenuItem = addItem(menu, "Save", android.R.drawable.ic_menu_save, showSaveItem);
        doneItem = addItem(menu, "Done", android.R.drawable.ic_menu_send, showDoneItem);
        shareMenuItem = addItem(menu, "Share", android.R.drawable.ic_menu_share, showShareItem);
        shareItem = shareMenuItem;
        shareMenuItem.setOnMenuItemClickListener(item -> {
            shareCurrentScreen();
            return true;
        });
        printMenuItem = addItem(menu, "Print", android.R.drawable.ic_menu_upload, false);
        cartMenuItem = addItem(menu, "Cart", android.R.drawable.ic_menu_view, false);
        cartMenuItem.setOnMenuItemClickListener(item -> {
            openWebView(AppConfig.storeUrl + "/checkout/cart/", "/customer/account/login/referer/", "cart webview");
            return true;
        });
        secondaryMenuItem = addItem(menu, "More", android.R.drawable.ic_menu_more, false);
        if (!toolbarMenuEnabled) {
            setMenuVisible(false);
        }
        return true;
    }

    private MenuItem addItem(Menu menu, String title, int icon, boolean visible) {
        MenuItem item = menu.add(Menu.NONE, View.generateViewId(), Menu.NONE, title);
        item.setIcon(icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setVisible(visible);
        return item;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (toolbarBackEnabled || usesCancelIcon) {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows or hides every item of the options menu (for example while the keyboard is open).
     */
    public void setMenuVisible(boolean visible) {
        for (MenuItem item : new MenuItem[]{searchMenuItem, helpMenuItem, cartMenuItem, barcodeMenuItem,
                filterMenuItem, refreshMenuItem, secondaryMenuItem, shareMenuItem, printMenuItem, saveMenuItem,
                faqMenuItem, doneItem, scanItem, inventoryItem}) {
            if (item != null && !visible) {
                item.setVisible(false);
            }
        }
        if (visible) {
            invalidateOptionsMenu();
        }
    }

    /** Shows or hides the search item. */
    public void setSearchVisible(boolean visible) {
        showSearch = visible;
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(visible);
        }
    }

    /** Rebuilds the options menu, for example after the user's branch changed. */
    public void resetMenu() {
        invalidateOptionsMenu();
    }

    // endregion

    // region fragments (platform fragments)

    /**
     * Adds the fragment to the container. The first fragment of a screen (first true) is not put on
     * the back stack; any later one is, named after its class.
     */
    protected void addFragment(android.app.FragmentTransaction transaction, android.app.Fragment fragment,
                               boolean first, String tag, int containerId) {
        commit(transaction, fragment, first, tag, containerId);
    }

    protected void showFragment(android.app.FragmentTransaction transaction, android.app.Fragment fragment,
                                boolean first, String tag, int containerId) {
        commit(transaction, fragment, first, tag, containerId);
    }

    protected void replaceFragment(android.app.FragmentTransaction transaction, android.app.Fragment fragment,
                                   boolean first, String tag, int containerId) {
        commit(transaction, fragment, first, tag, containerId);
    }

    protected void attachFragment(android.app.FragmentTransaction transaction, android.app.Fragment fragment,
                                  boolean first, String tag, int containerId) {
        commit(transaction, fragment, first, tag, containerId);
    }

    private void commit(android.app.FragmentTransaction transaction, android.app.Fragment fragment,
                        boolean first, String tag, int containerId) {
        hideKeyboard();
        transaction.replace(containerId, fragment, tag);
        if (!first) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
    }

    // endregion

    // region fragments (support fragments)

    /**
     * Support-library fragments are shown through the support fragment manager; the given
     * platform transaction stays unused. Back stack rules are those of the platform variant.
     */
    protected void addFragment(android.app.FragmentTransaction transaction, androidx.fragment.app.Fragment fragment,
                               boolean first, String tag, int containerId) {
        commit(fragment, first, tag, containerId);
    }

    protected void showFragment(android.app.FragmentTransaction transaction, androidx.fragment.app.Fragment fragment,
                                boolean first, String tag, int containerId) {
        commit(fragment, first, tag, containerId);
    }

    protected void replaceFragment(android.app.FragmentTransaction transaction, androidx.fragment.app.Fragment fragment,
                                   boolean first, String tag, int containerId) {
        commit(fragment, first, tag, containerId);
    }

    protected void attachFragment(android.app.FragmentTransaction transaction, androidx.fragment.app.Fragment fragment,
                                  boolean first, String tag, int containerId) {
        commit(fragment, first, tag, containerId);
    }

    private void commit(androidx.fragment.app.Fragment fragment, boolean first, String tag, int containerId) {
        hideKeyboard();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, tag);
        if (!first) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the fragment (of either kind) the body container (frame_body) shows, if any.
     */
    protected void removeCurrentFragment() {
        android.app.Fragment current = getFragmentManager().findFragmentById(R.id.frame_body);
        if (current != null) {
            getFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
        }
        androidx.fragment.app.Fragment supportCurrent = getSupportFragmentManager().findFragmentById(R.id.frame_body);
        if (supportCurrent != null) {
            getSupportFragmentManager().beginTransaction().remove(supportCurrent).commitAllowingStateLoss();
        }
    }

    /**
     * Gets the screen ready for another fragment: the keyboard is closed and the menu rebuilt.
     */
    protected void prepareFragmentChange() {
        hideKeyboard();
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    // endregion

    // region callbacks and helpers

    /** Called when the user's session became valid (true) or invalid (false). */
    public void onAuthValidityChanged(Boolean isValid) {
    }

    /** Called when a flag the screen's fragments manage changed. */
    public void onFlagChanged(Boolean flag) {
    }

    /** Records whether the screen is in the foreground. */
    protected void setForegroundState(boolean foreground) {
        isInForeground = foreground;
    }

    /**
     * Opens a web page in the app's web screen.
     *
     * @param loginRedirect path of the login page that sends the user on to the page
     * @param source        name of the screen the page is opened from, for tracking
     */
    protected void openWebView(String url, String loginRedirect, String source) {
        Intent intent = new Intent().setClassName(this, WEB_VIEW_ACTIVITY);
        intent.putExtra("urlString", url);
        intent.putExtra("urlRedirect", loginRedirect);
        intent.putExtra("source", source);
        startActivity(intent);
    }

    private void openScreen(String className) {
        startActivity(new Intent().setClassName(this, className));
    }

    private void shareCurrentScreen() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, String.valueOf(getTitle()));
        startActivity(Intent.createChooser(share, ""));
    }

    private void hideKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (focus != null && input != null) {
            input.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // endregion
}
