/*
 * Shows a feedback dialog with close and send buttons and reports the user's choice to the host,
 * which must implement FeedbackDialogListener. onAttach casts the context to the listener.
 * onCreateDialog builds the dialog and resets resultReported. A button click sets the flag and
 * calls the listener, and onDismiss reports a cancel only when no button has reported yet, so each
 * dialog reports at most one result.
 */
package com.selveno.presentation.coreFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import feedbackui.DrawableIds;
import feedbackui.LayoutIds;
import feedbackui.ViewIds;

/**
 * Fragment with interface to sending feedback
 */
public class SendAppFeedbackDialogFragment extends DialogFragment {

    /**
     * Set in onAttach; a context that is not a FeedbackDialogListener makes attaching fail.
     */
    FeedbackDialogListener listener;

    /**
     * Reset for each new dialog in onCreateDialog, then set by either button.
     */
    private boolean resultReported;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (FeedbackDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement NoticeDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState)
                .requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultReported = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(LayoutIds.dialog_send_feedback, null);
        Button closeDialogBtn = (Button) dialogView.findViewById(ViewIds.close_button);
        Button sendFeedbackBtn = (Button) dialogView.findViewById(ViewIds.send_feedback_button);
        builder.setView(dialogView);
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultReported = true;
                listener.onCancelFeedback();
            }
        });
        sendFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultReported = true;
                listener.onSendFeedback();
            }
        });
        Dialog alertDialog = builder.create();
        // The background drawable is applied only when the dialog has a window.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow()
                    .setBackgroundDrawable(getActivity().getResources().getDrawable(DrawableIds.dialog_background));
        }

        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports a cancel only when no button has already reported a result.
        if (!resultReported) {
            listener.onCancelFeedback();
        }
    }

    /**
     * Implemented by the host; each dialog calls exactly one of these methods.
     */
    public interface FeedbackDialogListener {
        void onSendFeedback();

        void onCancelFeedback();
    }
}
