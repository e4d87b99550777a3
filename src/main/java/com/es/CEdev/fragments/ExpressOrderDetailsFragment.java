/*
 * Shows an express order, set on expressOrder before the view is built, as a scrolling page. The
 * page lists the number, date, status, the items in a RecyclerView and a review button; with no
 * order only a message is shown. The review button hides this platform fragment and puts the
 * review fragment in this view's parent container through the support fragment manager, adding it
 * to the back stack. Resume and pause are reported to a FragmentListener activity under this
 * fragment's tag.
 */
package com.es.CEdev.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;

import com.es.CEdev.listeners.FragmentListener;
import com.selveno.domain.models.orders.ExpressOrder;
import com.selveno.presentation.coreFragments.ExpressOrderDetailsReviewFragment;

import app.adapters.list.ExpressOrderAdapter;
import app.contractor.web.Utility;

/**
 * Details of one express order (number, date, status, items) with a way to review the order.
 */
public class ExpressOrderDetailsFragment extends Fragment {

    /** The order to show; set before the fragment is added. */
    public ExpressOrder expressOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        // Without an order, only this message is shown, with no items list and no review button.
        if (expressOrder == null) {
            content.addView(text("The order could not be shown."));
        } else {
            content.addView(text("Order number: " + orEmpty(expressOrder.orderNumber)));
            content.addView(text("Order date: " + (expressOrder.orderDate == null
                    ? "" : Utility.formatApiDate(context, expressOrder.orderDate))));
            content.addView(text("Status: " + orEmpty(expressOrder.status)));
            RecyclerView items = new RecyclerView(context);
            // Fixed ids from resources let these views be found by id.
            items.setId(R.id.express_order_items);
            items.setLayoutManager(new LinearLayoutManager(context));
            // The status is passed as an empty string when it is null.
            items.setAdapter(new ExpressOrderAdapter(context, expressOrder.items, orEmpty(expressOrder.status), false, false, false));
            content.addView(items);
            Button review = new Button(context);
            review.setId(R.id.express_order_review);
            review.setText("Review this order");
            review.setOnClickListener(view -> openReview());
            content.addView(review);
        }
        scroll.addView(content);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentShown(getTag());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(getTag());
        }
    }

    private void openReview() {
        // The review needs a FragmentActivity for its support fragment manager, and an existing
        // view whose parent's id names the container to replace.
        if (!(getActivity() instanceof FragmentActivity) || getView() == null) {
            return;
        }
        // This fragment is hidden first so it is not shown alongside the review fragment. Both
        // commits use commitAllowingStateLoss, so they still go through after the state is saved,
        // at the cost of being lost if the activity is restored.
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        ((FragmentActivity) getActivity()).getSupportFragmentManager()
                .beginTransaction()
                .replace(((View) getView().getParent()).getId(),
                        ExpressOrderDetailsReviewFragment.newInstance(expressOrder), "ExpressOrderDetailsReviewFragment")
                .addToBackStack("ExpressOrderDetailsReviewFragment")
                .commitAllowingStateLoss();
    }

    private TextView text(String value) {
        TextView view = new TextView(getActivity());
        view.setText(value);
        // The vertical padding is 8 raw pixels, not dp.
        view.setPadding(0, 8, 0, 8);
        return view;
    }

    private static String orEmpty(String value) {
        // Keeps "null" out of the shown text.
        return value == null ? "" : value;
    }
}
