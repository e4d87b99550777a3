/*
 * Builds an AlertDialog from a text kept in the fragment arguments, so the text survives the
 * dialog being recreated.
 */
package com.es.CEdev.coreFragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.es.CEdev.R;

/**
 * Shows why the server could not process a warranty search (HTTP 422), with an OK button.
 */
public class UnprocessableEntityDialog extends DialogFragment {

    private static final String KEY_TITLE = "unprocessable_entity_title";

    public static UnprocessableEntityDialog newInstance(String title) {
        UnprocessableEntityDialog dialog = new UnprocessableEntityDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The text stored under KEY_TITLE becomes the dialog's message, while the title is always
        // the fixed string resource. If the arguments are missing, the message is null and the
        // dialog shows only the title and button.
        String title = getArguments() == null ? null : getArguments().getString(KEY_TITLE);
        // OK has a null listener, so it only closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.unprocessable_entity_title)
                .setMessage(title)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
