/*
 * Shows a bottom sheet with two buttons. One starts the branch information activity in its lookup
 * page, set to change the branch and to close once it has a result, and then dismisses the sheet.
 * The other only dismisses the sheet. newInstance takes no arguments, so the sheet keeps no state
 * of its own.
 */
package com.es.CEdev.coreFragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.es.CEdev.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.selveno.presentation.activity.BranchInformationActivity;

/**
 * Bottom sheet telling the user no branch is active for the account, with a button to pick one.
 */
public class NoActiveBranchDialog extends BottomSheetDialogFragment {

    private static final String TAG = "NoActiveBranchDialog";

    public static NoActiveBranchDialog newInstance() {
        return new NoActiveBranchDialog();
    }

    /** The tag the sheet is shown under. */
    public String getDialogTag() {
        // Every instance returns the same constant, so a host can use it to look up a sheet that
        // is already open.
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_no_active_branch, container, false);
        Button chooseButton = view.findViewById(R.id.no_active_branch_choose);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), BranchInformationActivity.class);
                // The extras are plain string keys with string and boolean values, so a rename
                // must be made here and in the activity that reads them.
                intent.putExtra("currentFragment", "branchLookup");
                intent.putExtra("branchLookupModeKey", "branchLookupChangeBranch");
                intent.putExtra("closeOnResultKey", true);
                startActivity(intent);
                // Unlike dismissAllowingStateLoss, dismiss throws once the state is saved. It runs
                // in the click handler, before the new activity can stop this one.
                dismiss();
            }
        });
        view.findViewById(R.id.no_active_branch_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
