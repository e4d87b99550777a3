/*
 * Hosts either a parts list or a documents view, chosen by the currentFragment extra, and lets
 * each view switch to the other with a shared criteria key. loadFragmentArgs reads the intent
 * extras into criteriaKey, modelDescription, imageUrl and visibility. The show methods copy these
 * into the reused fragment's arguments, and replaceFragment places the fragment with its class
 * name as the back stack entry. When a fragment reports itself shown, the activity subscribes to
 * that fragment's subject that asks for the other view, and the parts list store is cleared
 * whenever the activity pauses.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.fragments.PartsListFragment;
import com.es.CEdev.fragments.documents.DocumentsFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.utils.AppServices;

public class SearchDetailFragmentActivity extends BaseActivity implements FragmentListener
{
    private Toolbar toolbar;
    private FragmentManager fragmentManager;

    private PartsListFragment partsFragment;
    private DocumentsFragment docsFragment;

    private Boolean visibility = true;

    private String criteriaKey;
    private String modelDescription;
    private String imageUrl;

    private String currentFragment;

    @Override
    protected int getToolbarId()
    {
        return R.id.default_toolbar;
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        currentActivity = this;
        pendingRefresh = false;

        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);

        setBackButtonEnabled(true);

        activityLogger = AppServices.getInstance().getLogger(this);

        // getExtras must be non-null and currentFragment must be productDetailsParts or
        // productDetailsDocs; any other value makes loadFragmentArgs throw
        // IllegalArgumentException and creation fails.
        currentFragment = getIntent().getExtras().getString("currentFragment");

        AppServices.getInstance().getFragmentTracker(this).register(this);

        loadFragmentArgs(currentFragment);

        showFragment(currentFragment);
    }

    /**
     * The new intent replaces the old one, but currentFragment keeps the type last shown, so the
     * new extras are read for that fragment type. fragmentManager was set when onCreate showed
     * the first fragment.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        if (intent != null)
        {
            setIntent(intent);
            fragmentManager.popBackStack();
            loadFragmentArgs(currentFragment);
            showFragment(currentFragment);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Clearing on every pause empties the parts list store even when the activity only goes to
        // the background, for example when openSearch starts SearchActivity.
        AppServices.getInstance().getPartsListStore((Context) this).clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * A name other than the two fragment types only updates currentFragment and shows nothing.
     */
    private void showFragment(String fragmentToShow)
    {
        currentFragment = fragmentToShow;

        if (fragmentToShow.equalsIgnoreCase("productDetailsParts"))
        {
            showPartsFragment();
        }
        else if (fragmentToShow.equalsIgnoreCase("productDetailsDocs"))
        {
            showDocsFragment();
        }
    }

    @SuppressLint("CommitTransaction")
    private void showPartsFragment()
    {
        loadFragmentArgs("productDetailsParts");

        Bundle arguments = new Bundle();

        arguments.putString("partsListCriteriaKey", criteriaKey);
        arguments.putString("partsListModelDescription", modelDescription);
        // visibility is only read from the intent for documents, so the parts list receives
        // whatever value the last documents load left, true by default.
        arguments.putBoolean("partsListVisibility", visibility);

        // Fragment instances are reused across switches; one that already has arguments has its
        // bundle refilled, because setArguments is refused once a fragment is active.
        if (partsFragment.getArguments() != null)
        {
            partsFragment.getArguments().clear();
            partsFragment.getArguments().putAll(arguments);
        }
        else
        {
            partsFragment.setArguments(arguments);
        }

        String tag = "PartsListFragment";

        replaceFragment(partsFragment, tag);
    }

    private void replaceFragment(Fragment fragment, String tag)
    {
        // The class name doubles as the back stack name, so each fragment type has at most one
        // entry: if it exists, popBackStackImmediate pops everything above it and returns true,
        // and no transaction is made. Example: with Parts then Docs on the stack, showing parts
        // pops Docs and leaves Parts on top.
        String backStateName = fragment.getClass().getName();

        fragmentManager = getFragmentManager();

        boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);

        if (!fragmentPopped)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.replace(R.id.frame_body, fragment, tag);
            transaction.addToBackStack(backStateName);
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved, though the transaction is then missing from that saved state.
            transaction.commitAllowingStateLoss();
        }
    }

    @SuppressLint("CommitTransaction")
    private void showDocsFragment()
    {
       // After a parts list asks for documents, the intent still holds only parts extras, so the
       // fallbacks in loadFragmentArgs keep the criteriaKey set by the callback in
       // onFragmentShown.
       loadFragmentArgs("productDetailsDocs");

        Bundle arguments = new Bundle();

        arguments.putString("documentsCriteriaKey", criteriaKey);
        arguments.putString("documentsDescription", modelDescription);
        arguments.putString("documentsImageUrl", imageUrl);
        arguments.putBoolean("documentsVisibility", visibility);

        if (docsFragment.getArguments() != null)
        {
            docsFragment.getArguments().clear();
            docsFragment.getArguments().putAll(arguments);
        }
        else
        {
            docsFragment.setArguments(arguments);
        }

        String tag = "ProductDetailsDocsFragment";

        replaceFragment(docsFragment, tag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        setupMenuItems();
        return true;
    }

    public void setupMenuItems()
    {
        searchMenuItem.setVisible(true);

        // set up click listener for search button in header
        searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                openSearch();
                // Returning false leaves the click unconsumed, so the menu's default handling also
                // receives it.
                return false;
            }
        });

        filterMenuItem.setVisible(true);
    }

    public void openSearch()
    {
        Intent openSearchIntent = new Intent(getBaseContext(), SearchActivity.class);
        String searchMode = "";

        // Search reopens in the mode matching the fragment on screen, documents or parts list.
        if (currentFragment.equalsIgnoreCase("productDetailsDocs"))
        {
            searchMode = "searchDocs";
        }
        else if (currentFragment.equalsIgnoreCase("productDetailsParts"))
        {
            searchMode = "searchBom";
        }

        openSearchIntent.putExtra("searchModeKey", searchMode);

        startActivity(openSearchIntent);
    }

    @Override
    public void onBackPressed()
    {
        // only one back stack entry left; finish the activity
        if (getFragmentManager().getBackStackEntryCount() == 1)
        {
            finish();
        }
        // more than one left, pop the fragment stack
        else
        {
            fragmentManager.popBackStack();
        }
    }

    private void loadFragmentArgs(String fragmentToShow)
    {
        if (fragmentToShow.equalsIgnoreCase("productDetailsParts"))
        {
            // Unlike the documents branch, absent extras here give null rather than keeping the
            // previous values.
            modelDescription = getIntent().getExtras().getString("partsListModelDescription");
            criteriaKey = getIntent().getExtras().getString("partsListCriteriaKey");

            if (partsFragment == null)
            {
                partsFragment = new PartsListFragment();
            }
        }
        else if (fragmentToShow.equalsIgnoreCase("productDetailsDocs"))
        {
            criteriaKey = getIntent().getExtras().getString("documentsCriteriaKey") != null ?
                    getIntent().getExtras().getString("documentsCriteriaKey") : criteriaKey;

            modelDescription = getIntent().getExtras().getString("documentsDescription") != null ?
                    getIntent().getExtras().getString("documentsDescription") : modelDescription;

            // The image URL defaults to empty and visibility to true when these extras are
            // missing.
            imageUrl = getIntent().getExtras().getString("documentsImageUrl", "");
            visibility = getIntent().getExtras().getBoolean("documentsVisibility", true);

            if (docsFragment == null)
            {
                docsFragment = new DocumentsFragment();
            }
        }
        else
        {
            activityLogger.log("SearchDetailFragmentActivity", 'e', "Search Details fragmentToShow returned unexpected string.");
            throw new IllegalArgumentException("fragmentToShow returned unexpected string");
        }
    }

    @Override
    public void onFragmentShown(String fragmentName)
    {
        // The tags match the ones passed to replaceFragment. Each call adds a new subscription to
        // the fragment's subject, and a value emitted there is the criteria key for the other
        // view.
        if (fragmentName.equals("PartsListFragment"))
        {
            setToolbarTitle(getResources().getString(R.string.product_details_parts_page_header));

            rx.functions.Action1 callback =
            new rx.functions.Action1()
            {
                @Override
                public void call(final Object value)
                {
                        criteriaKey = (String) value;

                        if (docsFragment == null)
                        {
                            docsFragment = new DocumentsFragment();
                        }

                        showFragment("productDetailsDocs");
                }
            };

            partsFragment.showDocumentsSubject.subscribe(callback);
        }
        else if (fragmentName.equals("ProductDetailsDocsFragment"))
        {
            setToolbarTitle(getResources().getString(R.string.product_details_docs));

            rx.functions.Action1 callback =

            new rx.functions.Action1()
            {
                @Override
                public void call(Object value)
                {
                     // Showing the parts list re-reads partsListCriteriaKey from the intent, so
                     // the value is stored there as well.
                     criteriaKey = (String) value;
                     getIntent().putExtra("partsListCriteriaKey", criteriaKey);

                        if (partsFragment == null)
                        {
                            partsFragment = new PartsListFragment();
                        }

                        showFragment("productDetailsParts");
                }
            };

            docsFragment.showPartsListSubject.subscribe(callback);

            // Values are pushed into the documents fragment only when non-empty, so an empty
            // criteriaKey or description leaves the fragment's own value in place.
            docsFragment.criteriaKey = criteriaKey != null && !criteriaKey.equals("") ? criteriaKey : docsFragment.criteriaKey;
            docsFragment.description = modelDescription != null && !modelDescription.equals("") ? modelDescription : docsFragment.description;
        }
    }

    @Override
    public void onFragmentHidden(String fragmentName)
    {
        if (fragmentName.equals("PartsListFragment"))
        {

        }
        else if (fragmentName.equals("ProductDetailsDocsFragment"))
        {

        }
    }

    @Override
    public void onAuthValidityChanged(Boolean isVerify)
    {
        // not implemented for this class
    }
}
