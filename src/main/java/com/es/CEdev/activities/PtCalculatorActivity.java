/*
 * Hosts a calculator screen and a refrigerant details screen in frame_body. While the calculator
 * is resumed, the activity subscribes detailsCallback to the calculator's selectSubject. Each
 * Refrigerant that arrives becomes the reused details fragment's arguments, and that fragment is
 * then attached. When the calculator pauses, the subscription is released. currentFragmentTag
 * follows every ready and paused report and decides what back does. The share menu item sends the
 * calculator's current tab value as plain text.
 */
package com.es.CEdev.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.listeners.FragmentListener;
import com.selveno.presentation.coreFragments.PtCalculatorFragment;
import com.selveno.presentation.coreFragments.PtCalculatorRefrigerantDetailsFragment;

import api.Refrigerant;
import api.ValidationListener;

import rx.functions.Action1;
import rx.Subscription;

/**
 * Shows PtCalculatorFragment and switches to PtCalculatorRefrigerantDetailsFragment when the
 * calculator emits a refrigerant. The fragments report resumed (onFailure) and paused (onSuccess)
 * with their tags.
 */
public class PtCalculatorActivity extends BaseActivity implements FragmentListener, ValidationListener {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private PtCalculatorFragment calculatorFragment;
    private PtCalculatorRefrigerantDetailsFragment detailsFragment;
    /**
     * Handle from the latest subscribe on selectSubject. It is only unsubscribed when the
     * calculator's tag is paused.
     */
    private Subscription subscription;
    /**
     * Tag from the most recent ready or paused report. onBackPressed chooses its action from this
     * value.
     */
    private String currentFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        toolbar = (Toolbar) this.findViewById(getToolbarId());
        setupToolbar(toolbar);
        setSearchVisible(true);
        setToolbarTitle(getResources().getString(R.string.pt_calc_header));

        calculatorFragment = new PtCalculatorFragment();
        // One details fragment is created here and reused for every selection. Only its arguments
        // change.
        detailsFragment = new PtCalculatorRefrigerantDetailsFragment();
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The calculator is attached with the back-stack flag true under PtCalculatorFragment.TAG.
        attachFragment(fragmentTransaction, calculatorFragment, true, PtCalculatorFragment.TAG, R.id.frame_body);
    }

    @Override
    protected int getToolbarId() {
        return R.id.default_toolbar;
    }

    @Override
    public void onFragmentReady(String currentFragmentReady) {
        // This is also set by paused reports. After the calculator pauses, the field still holds
        // the calculator's tag.
        currentFragmentTag = currentFragmentReady;
        if (currentFragmentTag.equals(PtCalculatorFragment.TAG)) {
            setToolbarTitle(getResources().getString(R.string.pt_calc_header));
            // When selectSubject is null, subscription keeps its earlier value, and that value
            // is what onFragmentPaused uses.
            if (calculatorFragment.selectSubject != null)
                subscription = calculatorFragment.selectSubject.subscribe(detailsCallback);
        }
        if (currentFragmentTag.equals(PtCalculatorRefrigerantDetailsFragment.TAG)) {
        }
    }

    @Override
    public void onFragmentPaused(String fragmentTag) {
        currentFragmentTag = fragmentTag;
        // Only a calculator pause releases the subscription. A details pause only updates the tag.
        if (currentFragmentTag.equals(PtCalculatorFragment.TAG)) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onFailure(String fragmentTag) {
        onFragmentReady(fragmentTag);
    }

    @Override
    public void onSuccess(String fragmentTag) {
        onFragmentPaused(fragmentTag);
    }

    @Override
    public void onFlagChanged(Boolean flag) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        setupOptionsMenu();
        return true;
    }

    /**
     * Runs after super.onCreateOptionsMenu, so shareItem and searchItem are read after the base
     * menu has been set up.
     */
    public void setupOptionsMenu() {
        showShareItem = true;
        showDoneItem = false;
        showSearch = false;

        shareItem.setVisible(true);
        shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Nothing is shared while the tab value is empty, for example when the length is
                // 0. Otherwise the subject is the selected refrigerant's name and the text is the
                // value.
                if (calculatorFragment.getCurrentTabValue().length() > 0) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, calculatorFragment.getSelectedRefrigerantName());
                    sendIntent.putExtra(Intent.EXTRA_TEXT, calculatorFragment.getCurrentTabValue());
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
                // Returning false leaves the click unconsumed for the menu's default handling.
                return false;
            }
        });
        
        searchItem.setVisible(false);
    }

    @Override
    public void onBackPressed() {
        // On the calculator, back finishes the activity. On details, it pops the back stack and
        // restores the calculator title. Any other tag does nothing.
        if (currentFragmentTag.equals(PtCalculatorFragment.TAG)) {
            finish();
        }
        else if (currentFragmentTag.equals(PtCalculatorRefrigerantDetailsFragment.TAG)) {
            getSupportFragmentManager().popBackStack();
            setToolbarTitle(getResources().getString(R.string.pt_calc_header));
        }
    }

    /**
     * Runs for each value from selectSubject. The value is cast to Refrigerant, so anything else
     * throws. For a name of "R-22", the title becomes "R-22 Details".
     */
    Action1<Object> detailsCallback = new Action1<Object>() {
        @Override
        public void call(Object value) {
            Bundle bundle = new Bundle();
            Refrigerant refrigerant = (Refrigerant) value;
            bundle.putSerializable("refrigerantDetails", refrigerant);
            setToolbarTitle(refrigerant.name + " Details");

            // The reused fragment may still hold the previous refrigerant's bundle, so that bundle
            // is emptied before the new one is set.
            if (detailsFragment.getArguments() != null) {
                detailsFragment.getArguments().clear();
            }
            detailsFragment.setArguments(bundle);

            // A fresh transaction is begun for each selection because a committed transaction
            // cannot be used again. The flag false keeps details off the back stack.
            fragmentTransaction = fragmentManager.beginTransaction();
            attachFragment(fragmentTransaction, detailsFragment, false, PtCalculatorRefrigerantDetailsFragment.TAG, R.id.frame_body);
        }
    };
}
