/*
 * Shows one express order. The static helpers put the order in the expressOrder extra and start
 * this activity, adding FLAG_ACTIVITY_NEW_TASK when the context is not an activity. onCreate hands
 * that order to a details fragment added to frame_body. Back finishes the activity directly.
 */
package com.selveno.presentation.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.fragments.ExpressOrderDetailsFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.selveno.domain.models.orders.ExpressOrder;

public class ExpressOrderDetailsActivity extends BaseActivity implements FragmentListener {

    private ExpressOrderDetailsFragment detailsFragment;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Opens the details screen for an order that is already loaded.
     */
    public static void start(Activity activity, ExpressOrder expressOrder) {
        // A null activity is ignored, and nothing is started.
        if (activity == null) {
            return;
        }
        openOrderDetails(activity, expressOrder, false);
    }

    /**
     * Opens the details screen for the given order from any context.
     */
    public static void openDetails(Context context, ExpressOrder expressOrder) {
        // Any context that is not an activity asks for a new task.
        openOrderDetails(context, expressOrder, !(context instanceof Activity));
    }

    /**
     * Opens the details screen for the given order.
     *
     * @param newTask whether the screen starts in a new task (needed outside an activity)
     */
    public static void openOrderDetails(Context context, ExpressOrder expressOrder, boolean newTask) {
        Intent intent = new Intent(context, ExpressOrderDetailsActivity.class);
        intent.putExtra("expressOrder", expressOrder);
        // newTask can only add the flag. A context that is not an activity gets it anyway, because
        // starting an activity from one requires it.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);

        setHomeButtonVisible(true);
        setToolbarTitle(getResources().getString(R.string.express_orders_detail_header_title));

        // getExtras() must be non-null, so the activity has to be launched with extras like those
        // the helpers set. A missing extra or one of another type leaves the fragment's order
        // unset.
        Object obj = getIntent().getExtras().get("expressOrder");

        detailsFragment = new ExpressOrderDetailsFragment();

        if (obj != null && obj instanceof ExpressOrder) {
            detailsFragment.expressOrder = (ExpressOrder) obj;
        }

        fragmentManager = this.getFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // Added with a back-stack entry, but onBackPressed finishes the activity, so a single Back
        // press leaves the screen.
        addFragment(transaction, detailsFragment, true, "ExpressOrderDetailsFragment", R.id.frame_body);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View v = super.onCreateView(name, context, attrs);
        return v;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onFragmentShown(String tag) {

    }

    @Override
    public void onFragmentHidden(String tag) {

    }

    @Override
    public void onSaveResult(Boolean isSaved) {

    }

    @Override
    protected int getToolbarId() {

        return R.id.default_toolbar;
    }
}
