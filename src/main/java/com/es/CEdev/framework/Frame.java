package com.es.CEdev.framework;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.es.CEdev.R;

import app.drawer.BaseOverlayActivity;

/**
 * Plain host activity: a toolbar, one fragment container, a small menu and the waiting overlay.
 */
public abstract class Frame extends BaseOverlayActivity {

    protected Activity currentActivity;
    protected Toolbar toolbar3;
    protected MenuItem shareItem;
    protected MenuItem printItem;
    protected boolean showShareItem = true;
    protected boolean showPrintItem = false;

    private boolean menuEnabled = true;

    /**
     * The id a subclass names for its toolbar view.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        currentActivity = this;
    }

    /**
     * Makes the toolbar the action bar, without the default title text.
     */
    protected void setupToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        toolbar3 = toolbar;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Shows the title in the toolbar title view, or in the action bar when there is none.
     */
    protected void setToolbarTitle(String title) {
        TextView titleView = findViewById(R.id.toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }

    /**
     * Sets the text read out for the up (back) button.
     */
    protected void setBackButtonText(String text) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(text);
        }
    }

    /**
     * Turns the standard menu items on or off; items a subclass shows itself are not affected.
     */
    protected void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
        invalidateOptionsMenu();
    }

    /**
     * Replaces the container's content with the fragment. As in BaseDrawerActivity.replaceFragment,
     * true means the fragment becomes the root (no back-stack entry); false puts the replacement on
     * the back stack.
     */
    protected void beginTransaction(FragmentTransaction transaction, BaseFragment fragment,
                                    boolean asRoot, String tag, int containerId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            transaction.setReorderingAllowed(false);
        }
        transaction.replace(containerId, fragment, tag);
        if (!asRoot) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_frame, menu);
        shareItem = menu.findItem(R.id.action_share);
        printItem = menu.findItem(R.id.action_print);
        shareItem.setVisible(menuEnabled && showShareItem);
        printItem.setVisible(menuEnabled && showPrintItem);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called with the outcome of a step the hosted screen ran; does nothing here.
     */
    public void onResult(Boolean result) {
    }
}
