/*
 * Shows one document in a DocumentViewingFragment placed in frame_body. onCreate fills documentUri
 * and pageTitle from intent extras on first launch or from saved state on recreation, and
 * onSaveInstanceState writes those two keys plus the fragment reference. showViewer copies the URI
 * into the fragment before adding it, and a granted permission result asks that fragment to load
 * the document. Back pops the fragment back stack before it closes the activity.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.coreFragments.DocumentViewingFragment;
import logging.Logger;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.utils.AppServices;

/**
 * Full-screen document viewer with the toolbar hidden. The URI and title survive recreation
 * through saved state.
 */
public class DocumentViewingActivity extends BaseActivity implements FragmentListener {

    /**
     * Tag for logger entries from this activity, used by the error logged in onCreate.
     */
    private static String logTag = "DocumentViewingActivity";
    private Bundle savedState;
    private Context context;

    /**
     * Defaults kept when the matching extra is absent; for example, extras holding only
     * documentUri leave the title as "Document Viewer".
     */
    public String documentUri = "";
    public String pageTitle = "Document Viewer";

    private Logger logger;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private DocumentViewingFragment viewerFragment;

    private Toolbar toolbar;

    /**
     * Holds the tag from the most recent shown or hidden callback, whichever came last.
     */
    private String currentTag;

    /**
     * The toolbar is found and hidden before the branches, and setToolbarTitle runs last so it
     * uses whichever title the chosen branch left.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.context = getApplicationContext();
        this.savedState = savedInstanceState;

        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);
        toolbar.setVisibility(View.GONE);
        setHomeButtonVisible(false);
        logger = AppServices.getInstance().getLogger(context);

        // First launch reads extras and adds a new viewer. On recreation the saved fragment is
        // looked up instead of adding another.
        if (!getIntent().getExtras().isEmpty() && savedInstanceState == null) {

            // First-launch branch: extras must be non-null here because isEmpty is called on them,
            // and a null URI or title extra leaves that field at its default.
            if (getIntent().getExtras().getString("documentUri") != null) {
                this.documentUri = getIntent().getExtras().getString("documentUri");
            }
            if (getIntent().getExtras().getString("documentViewPageTitle") != null) {
                this.pageTitle = getIntent().getExtras().getString("documentViewPageTitle");
            }

            // The fragment is created first because showViewer writes documentUri into it and then
            // adds it.
            createViewerFragment();
            showViewer(true);
        } else if (savedInstanceState != null) {

            // Read back under the same keys onSaveInstanceState writes.
            pageTitle = savedInstanceState.getString("documentViewPageTitle");
            documentUri = savedInstanceState.getString("documentUri");

            // Looks up the fragment stored in onSaveInstanceState, so later calls such as
            // loadDocument reach it.
            viewerFragment = (DocumentViewingFragment) this.getSupportFragmentManager()
                    .getFragment(savedInstanceState, "DocumentViewingFragment");
        } else {
            // Reached only when the extras are empty and there is no saved state, so no viewer is
            // added to frame_body.
            logger.log(logTag, 'e', "Document Viewing Activity could not find currentFragment in Intent Extras.");
        }
        setToolbarTitle(pageTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // -1 is PackageManager.PERMISSION_DENIED. Only the first result is checked, and the
        // document loads unless it was denied.
        if (grantResults.length > 0 && grantResults[0] != -1) {
            // viewerFragment is the instance created in onCreate or looked up from saved state
            // there.
            viewerFragment.loadDocument();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("documentViewPageTitle", pageTitle);
        outState.putString("documentUri", documentUri);

        // The key matches the getFragment lookup in onCreate.
        if (viewerFragment != null) {
            this.getSupportFragmentManager().putFragment(outState, "DocumentViewingFragment", viewerFragment);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void createViewerFragment() {
        viewerFragment = new DocumentViewingFragment();
    }

    @SuppressLint("CommitTransaction")
    private void showViewer(boolean isFullLoad) {

        removeCurrentFragment();

        fragmentManager = this.getFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // The URI must be on the fragment before it is added.
        viewerFragment.documentUri = documentUri;
        // isFullLoad is passed through unchanged; the only call, from onCreate, passes true.
        addFragment(transaction, viewerFragment, isFullLoad, "DocumentViewingFragment", R.id.frame_body);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        updateMenuItems();
        return true;
    }

    public void updateMenuItems() {
        // Called from onCreateOptionsMenu after super.onCreateOptionsMenu, so both inherited items
        // are hidden each time the menu is built.
        printMenuItem.setVisible(false);
        shareMenuItem.setVisible(false);
    }

    @Override
    public void onFragmentShown(String tag) {
        currentTag = tag;
        boolean b = getSupportFragmentManager().findFragmentByTag(currentTag) instanceof DocumentViewingFragment;
    }

    @Override
    public void onFragmentHidden(String tag) {
        currentTag = tag;
        boolean b = getSupportFragmentManager().findFragmentByTag(currentTag) instanceof DocumentViewingFragment;
    }

    @Override
    public void onSaveResult(Boolean isSaved) {

    }

    @Override
    public void onBackPressed() {

        // The back stack is popped first; only an empty stack closes the activity.
        if (this.getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            this.getFragmentManager().popBackStack();
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.default_toolbar;
    }
}
