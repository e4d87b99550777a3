package com.es.CEdev.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * The app's modal loading indicator: a spinner over the current screen that blocks input while a
 * request runs. May be called from any thread; the dialog is handled on the main thread.
 */
public class ProgressIndicator {

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private Dialog dialog;
    private Activity owner;

    public ProgressIndicator(Context context) {
        this.context = context;
    }

    /**
     * Shows the spinner over the given screen. A spinner already showing on another screen is
     * closed first; showing it twice on the same screen keeps one.
     */
    public void show(final Activity activity) {
        runOnMain(() -> {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (dialog != null && dialog.isShowing() && owner == activity) {
                return;
            }
            closeDialog();
            context = activity;
            Dialog newDialog = new Dialog(activity);
            newDialog.setCancelable(false);
            newDialog.setContentView(new ProgressBar(activity));
            if (newDialog.getWindow() != null) {
                newDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            newDialog.show();
            dialog = newDialog;
            owner = activity;
        });
    }

    /** Hides the spinner if it is showing. */
    public void hide() {
        runOnMain(this::closeDialog);
    }

    /** Same as {@link #hide()}. */
    public void dismiss() {
        hide();
    }

    /**
     * Hides the spinner and forgets the screen it was shown on.
     */
    public void reset() {
        runOnMain(() -> {
            closeDialog();
            dialog = null;
            if (context instanceof Activity) {
                context = ((Activity) context).getApplicationContext();
            }
        });
    }

    private void closeDialog() {
        if (dialog != null) {
            boolean ownerAlive = owner == null || !owner.isFinishing();
            if (dialog.isShowing() && ownerAlive) {
                dialog.dismiss();
            }
            dialog = null;
            owner = null;
        }
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            main.post(action);
        }
    }
}
