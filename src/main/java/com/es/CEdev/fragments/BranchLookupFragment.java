package com.es.CEdev.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.es.CEdev.controllers.BranchController;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.models.branch.BranchDetails;
import com.es.CEdev.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Branch lookup: branches near the user (or the controller's position) or matching a branch code.
 * Picking a branch emits it on branchSelected to show its details; in change-branch mode
 * ("branchLookupModeKey" = "branchLookupChangeBranch") it is emitted on branchDetailsSelected to
 * become the user's branch, and with "closeOnResultKey" the screen then closes with the branch's
 * name ("changedBranchName").
 */
public class BranchLookupFragment extends Fragment {

    public BranchController branchController;
    /** A branch to show in detail. */
    public g.h.b_2<Object> branchSelected = g.h.b_2.e();
    /** A branch to make the user's branch. */
    public g.h.b_2<Object> branchDetailsSelected = g.h.b_2.e();
    /** The search header; the host tints it. */
    public View headerView;
    /** Empty the search field when the screen shows again. */
    public boolean clearSearch;

    private final List<BranchDetails> branches = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText searchField;
    private ProgressBar progress;
    private TextView message;
    private PermissionHelper permissions;
    private final List<g.l> subscriptions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        searchField = new EditText(context);
        searchField.setHint("Branch number");
        searchField.setSingleLine(true);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setOnEditorActionListener((TextView view, int actionId, KeyEvent event) -> {
            search(view.getText().toString());
            return true;
        });
        header.addView(searchField);
        Button nearby = new Button(context);
        nearby.setText("Use my location");
        nearby.setOnClickListener(view -> permissions.checkLocationAccess());
        header.addView(nearby);
        headerView = header;
        root.addView(header);

        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        root.addView(progress);
        message = new TextView(context);
        root.addView(message);

        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(branches.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        permissions = new PermissionHelper(context);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (clearSearch) {
            searchField.setText("");
            clearSearch = false;
        }
        if (branchController != null) {
            subscriptions.add(branchController.branchesLoaded.a(new g.c.b_2<List<BranchDetails>>() {
                @Override
                public void a(List<BranchDetails> found) {
                    show(found);
                }
            }));
            subscriptions.add(branchController.branchError.a(new g.c.b_2<Throwable>() {
                @Override
                public void a(Throwable error) {
                    progress.setVisibility(View.GONE);
                    message.setText("Branches could not be loaded.");
                }
            }));
        }
        subscriptions.add(permissions.locationEvent.a(new g.c.b_2<Object>() {
            @Override
            public void a(Object location) {
                if (location instanceof Location && branchController != null) {
                    branchController.latitude = ((Location) location).getLatitude();
                    branchController.longitude = ((Location) location).getLongitude();
                }
                search("");
            }
        }));
        subscriptions.add(permissions.permissionRequestEvent.a(new g.c.b_2<Object>() {
            @Override
            public void a(Object permission) {
                permissions.requestPermission(String.valueOf(permission));
            }
        }));
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentShown(getTag());
        }
        if (branches.isEmpty()) {
            search(searchField.getText().toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (g.l subscription : subscriptions) {
            subscription.d_();
        }
        subscriptions.clear();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(getTag());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionNames, int[] grantResults) {
        permissions.onRequestPermissionsResult(requestCode, permissionNames, grantResults);
    }

    private void search(String code) {
        if (branchController == null) {
            return;
        }
        progress.setVisibility(View.VISIBLE);
        message.setText("");
        branchController.searchBranches(code);
    }

    private void show(List<BranchDetails> found) {
        progress.setVisibility(View.GONE);
        branches.clear();
        adapter.clear();
        if (found == null || found.isEmpty()) {
            message.setText("No branches found.");
            return;
        }
        for (BranchDetails branch : found) {
            branches.add(branch);
            String place = branch.city == null ? "" : " - " + branch.city + (branch.state == null ? "" : ", " + branch.state);
            String distance = branch.distance == null ? "" : String.format(java.util.Locale.US, " (%.1f mi)", branch.distance);
            adapter.add((branch.name == null ? branch.id : branch.name) + place + distance);
        }
    }

    private void pick(BranchDetails branch) {
        Bundle args = getArguments();
        boolean changeBranch = args != null && "branchLookupChangeBranch".equals(args.getString("branchLookupModeKey"));
        if (!changeBranch) {
            branchSelected.a_(branch);
            return;
        }
        branchDetailsSelected.a_(branch);
        if (args.getBoolean("closeOnResultKey", false) && getActivity() != null) {
            Intent result = new Intent();
            result.putExtra("changedBranchName", branch.name);
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }
    }
}
