package com.afollestad.materialdialogs;

/**
 * Button of a dialog (material-dialogs DialogAction) under its shortened name.
 */
public enum b_2 {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
