package com.es.CEdev.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.es.CEdev.controllers.BranchController;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.models.branch.BranchDetails;

/**
 * Details of one branch: address, phone, opening hours, directions, and a button that makes it
 * the user's branch (emitted on branchSelected). The branch is branchDetails when given, else it
 * is loaded by branchId through the branch controller.
 */
public class BranchDetailsFragment extends Fragment {

    public String branchId;
    public BranchDetails branchDetails;
    public BranchController branchController;

    /** The user made the shown branch their branch ({@link BranchDetails}). */
    public g.h.b_2<Object> branchSelected = g.h.b_2.e();

    private LinearLayout content;
    private ProgressBar progress;
    private g.l loadSubscription;
    private g.l errorSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        progress = new ProgressBar(context);
        root.addView(progress);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content);
        scroll.addView(root);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentShown(getTag());
        }
        if (branchDetails != null) {
            show(branchDetails);
        } else if (branchController != null) {
            progress.setVisibility(View.VISIBLE);
            loadSubscription = branchController.branchDetailsLoaded.a(new g.c.b_2<BranchDetails>() {
                @Override
                public void a(BranchDetails details) {
                    release();
                    branchDetails = details;
                    show(details);
                }
            });
            errorSubscription = branchController.branchError.a(new g.c.b_2<Throwable>() {
                @Override
                public void a(Throwable error) {
                    release();
                    showMessage("The branch could not be loaded.");
                }
            });
            branchController.loadBranchDetails(branchId);
        } else {
            showMessage("No branch to show.");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        release();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(getTag());
        }
    }

    private void show(final BranchDetails details) {
        progress.setVisibility(View.GONE);
        content.removeAllViews();
        addText(details.name);
        addText(join(details.address1, details.address2));
        addText(join(details.city, details.state) + (details.zip == null ? "" : " " + details.zip));
        for (String line : details.hours) {
            addText(line);
        }
        if (details.phone != null && !details.phone.isEmpty()) {
            Button call = button("Call " + details.phone);
            call.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + details.phone))));
        }
        Button directions = button("Directions");
        directions.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + details.latitude + "," + details.longitude + "?q="
                        + details.latitude + "," + details.longitude + "(" + Uri.encode(details.name == null ? "" : details.name) + ")"))));
        Button select = button("Make this my branch");
        select.setOnClickListener(view -> branchSelected.a_(details));
    }

    private void addText(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        TextView view = new TextView(getActivity());
        view.setText(text.trim());
        content.addView(view);
    }

    private Button button(String text) {
        Button button = new Button(getActivity());
        button.setText(text);
        content.addView(button);
        return button;
    }

    private void showMessage(String text) {
        progress.setVisibility(View.GONE);
        content.removeAllViews();
        addText(text);
    }

    private void release() {
        if (loadSubscription != null) {
            loadSubscription.d_();
            loadSubscription = null;
        }
        if (errorSubscription != null) {
            errorSubscription.d_();
            errorSubscription = null;
        }
    }

    private static String join(String first, String second) {
        if (first == null || first.isEmpty()) {
            return second == null ? "" : second;
        }
        return second == null || second.isEmpty() ? first : first + ", " + second;
    }
}
