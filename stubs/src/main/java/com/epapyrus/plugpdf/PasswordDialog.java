// Stand-in for the PlugPDF SDK (com.epapyrus.plugpdf), which no package registry serves.
package com.epapyrus.plugpdf;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for the password of a protected document and hands what was typed to
 * {@link #onInputtedPassword(String)}.
 */
public abstract class PasswordDialog {

    private final Context context;

    public PasswordDialog(Context context) {
        this.context = context;
    }

    /**
     * Called with the typed password when the user confirms.
     */
    public abstract void onInputtedPassword(String strPassword);

    /**
     * Shows the dialog.
     */
    public void show() {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setSingleLine(true);
        new AlertDialog.Builder(context)
                .setTitle("Password")
                .setMessage("This document is protected. Enter its password.")
                .setView(input)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> onInputtedPassword(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
