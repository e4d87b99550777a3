/*
 * Shows FeedbackFragment and, once it reports ready, subscribes to its feedbackObservable. The
 * first value that arrives is sent through the feedback service together with sourceName, and then
 * the activity finishes. sourceName and sourcePage come from the intent extras, and the same
 * extras become the fragment's arguments. The transaction begun in onCreate is the one
 * showFeedbackFragment commits through attachFragment, so it must be set before the fragment is
 * shown.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.fragments.FeedbackFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.utils.AppServices;

import java.util.HashMap;

import rx.functions.Action1;
import rx.Subscription;

public class FeedbackActivity extends BaseActivity implements FragmentListener {

    private static String TAG = "FeedbackActivity";
    private Context context;
    private int sourcePage;
    private String sourceName;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Subscription feedbackSubscription;
    private FeedbackFragment feedbackFragment;

    @Override
    @SuppressLint("CommitTransaction")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        activity = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key gives "Unknow source". With no extras at all, sourceName stays null
            // and sourcePage stays 0.
            sourceName = extras.getString("pageComingFromName", "Unknow source");
            sourcePage = extras.getInt("pageComingFromName", 0);
        }

        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setToolbarTitle(getResources().getString(R.string.tools_card_item_feedback));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.cancel_white);
        
        showSearch = false;
        setSearchVisible(false);

        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        showFeedbackFragment();
    }



    @Override
    protected int getToolbarId() {
        return R.id.default_toolbar;
    }


    private void showFeedbackFragment() {
        feedbackFragment = new FeedbackFragment();
        // sourcePage is set directly on the fragment's field as well as through the arguments.
        feedbackFragment.sourcePage = sourcePage;
        feedbackFragment.setArguments(getIntent().getExtras());
        // Attached with the back-stack flag true under the tag "FeedbackFragment".
        attachFragment(fragmentTransaction, feedbackFragment, true, "FeedbackFragment", R.id.frame_body);
    }


    @Override
    public void onFragmentReady(String currentFragmentReady) {
        // The handle is kept so that onFragmentPaused and feedbackCallback can call unsubscribe() on it.
        feedbackSubscription = feedbackFragment.feedbackObservable.subscribe(feedbackCallback);
    }

    @Override
    public void onFragmentPaused(String fragmentTag) {
        // The null check covers a pause that comes before any ready report.
        if (feedbackSubscription != null)
            feedbackSubscription.unsubscribe();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onFlagChanged(Boolean flag) {

    }

    private Action1<Object> feedbackCallback = new Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object value) {
            // Unsubscribing first means only this first value is sent. Later emissions no longer
            // reach the callback.
            feedbackSubscription.unsubscribe();
            // The value must be a HashMap. A missing message or email is sent as the text "null"
            // by String.valueOf, while rating must be an Integer, since unboxing null throws. The
            // map's other fields (a specifications report's) go along.
            HashMap map = (HashMap) value;
            AppServices.getInstance().getFeedbackService(context).sendFeedback(String.valueOf(map.get("message")), String.valueOf(map.get("email")), (int) map.get("rating"), sourceName, map);
            // The activity closes right after the send call returns.
            finish();
        }
    };
}
