package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog with a title, a message and up to three buttons (material-dialogs' builder API under its
 * shortened names), shown as an AppCompat alert dialog.
 */
public final class f_2 {

    /**
     * Told which button of which dialog was pressed.
     */
    public interface j {
        void a(f_2 dialog, b_2 which);
    }

    private final AlertDialog dialog;

    private f_2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Builder: a title, b message, c/d/e positive/negative/neutral text, c(j)/a(j) positive and
     * negative callbacks, c() builds and shows.
     */
    public static final class a_2 {

        private final AlertDialog.Builder builder;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private j onPositive;
        private j onNegative;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** title */
        public a_2 a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** content */
        public a_2 b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** positiveText */
        public a_2 c(CharSequence text) {
            positiveText = text;
            return this;
        }

        /** negativeText */
        public a_2 d(CharSequence text) {
            negativeText = text;
            return this;
        }

        /** neutralText */
        public a_2 e(CharSequence text) {
            neutralText = text;
            return this;
        }

        /** onPositive */
        public a_2 c(j callback) {
            onPositive = callback;
            return this;
        }

        /** onNegative */
        public a_2 a(j callback) {
            onNegative = callback;
            return this;
        }

        /** show: builds the dialog and shows it. */
        public f_2 c() {
            final f_2[] shown = new f_2[1];
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, listener(shown, onPositive, b_2.POSITIVE));
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, listener(shown, onNegative, b_2.NEGATIVE));
            }
            if (neutralText != null) {
                builder.setNeutralButton(neutralText, listener(shown, null, b_2.NEUTRAL));
            }
            shown[0] = new f_2(builder.create());
            shown[0].dialog.show();
            return shown[0];
        }

        private static DialogInterface.OnClickListener listener(final f_2[] shown, final j callback,
                                                                final b_2 which) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int button) {
                    if (callback != null) {
                        callback.a(shown[0], which);
                    }
                }
            };
        }
    }
}
