package dialogs;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogMessageView;
import kotlin.jvm.functions.Function1;

/**
 * A dialog built step by step (message, buttons, list) and shown with {@link #show}; button and
 * list callbacks receive the dialog itself. Built on the platform AlertDialog.
 */
public class AlertDialogBuilder {

    /** How the dialog is presented. */
    public enum Behavior {
        /** A centred modal dialog. */
        MODAL
    }

    private final Context context;
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public AlertDialogBuilder(Context context, Behavior behavior) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    /** The presentation dialogs use unless told otherwise. */
    public static Behavior defaultBehavior() {
        return Behavior.MODAL;
    }

    /** The context the dialog is shown in. */
    public Context getContext() {
        return context;
    }

    /** Sets the title from a resource, or from text when given. */
    public AlertDialogBuilder title(Integer titleRes, CharSequence text) {
        if (text != null) {
            builder.setTitle(text);
        } else if (titleRes != null) {
            builder.setTitle(titleRes);
        }
        return this;
    }

    /**
     * Sets the message from a resource, or from text when given. With settings, the message is
     * shown in a text view the settings can adjust (for example to enable links).
     */
    public AlertDialogBuilder message(Integer messageRes, CharSequence text,
                                      Function1<? super DialogMessageView, ?> settings) {
        if (settings == null) {
            if (text != null) {
                builder.setMessage(text);
            } else if (messageRes != null) {
                builder.setMessage(messageRes);
            }
            return this;
        }
        TextView messageView = new TextView(context);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding / 2, padding, 0);
        DialogMessageView view = new DialogMessageView(this, messageView);
        settings.invoke(view);
        view.setMessage(messageRes, text);
        builder.setView(messageView);
        return this;
    }

    /** Adds the confirming button; a click runs onClick with this dialog, then closes it. */
    public AlertDialogBuilder positiveButton(Integer textRes, CharSequence text,
                                             Function1<? super AlertDialogBuilder, ?> onClick) {
        CharSequence label = text != null ? text : (textRes != null ? context.getText(textRes) : null);
        builder.setPositiveButton(label, (d, which) -> {
            if (onClick != null) {
                onClick.invoke(this);
            }
        });
        return this;
    }

    /** Adds the cancelling button; a click runs onClick with this dialog, then closes it. */
    public AlertDialogBuilder negativeButton(Integer textRes, CharSequence text,
                                             Function1<? super AlertDialogBuilder, ?> onClick) {
        CharSequence label = text != null ? text : (textRes != null ? context.getText(textRes) : null);
        builder.setNegativeButton(label, (d, which) -> {
            if (onClick != null) {
                onClick.invoke(this);
            }
        });
        return this;
    }

    /** Adds a third button; a click runs onClick with this dialog, then closes it. */
    public AlertDialogBuilder neutralButton(Integer textRes, CharSequence text,
                                            Function1<? super AlertDialogBuilder, ?> onClick) {
        CharSequence label = text != null ? text : (textRes != null ? context.getText(textRes) : null);
        builder.setNeutralButton(label, (d, which) -> {
            if (onClick != null) {
                onClick.invoke(this);
            }
        });
        return this;
    }

    /** Whether a back press or a tap outside closes the dialog. */
    public AlertDialogBuilder cancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    /**
     * Lists the items; a tap passes the dialog and the item's index to onSelected. With
     * dismissOnSelect the dialog closes after the tap.
     */
    public AlertDialogBuilder listItems(CharSequence[] items, boolean dismissOnSelect,
                                        ItemListener onSelected) {
        builder.setItems(items, (d, which) -> {
            if (onSelected != null) {
                onSelected.onItem(this, which);
            }
            if (dismissOnSelect) {
                dismiss();
            }
        });
        return this;
    }

    /** Lists the items with the checked one marked; a tap passes the dialog and the index. */
    public AlertDialogBuilder singleChoiceItems(CharSequence[] items, int checked, ItemListener onSelected) {
        builder.setSingleChoiceItems(items, checked, (d, which) -> {
            if (onSelected != null) {
                onSelected.onItem(this, which);
            }
            dismiss();
        });
        return this;
    }

    /** Shows the dialog after func has finished setting it up. */
    public AlertDialogBuilder show(Function1<? super AlertDialogBuilder, ?> func) {
        if (func != null) {
            func.invoke(this);
        }
        return show();
    }

    /** Shows the dialog. */
    public AlertDialogBuilder show() {
        if (dialog == null) {
            dialog = builder.create();
        }
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Receives a tap on a listed item. */
    public interface ItemListener {
        void onItem(AlertDialogBuilder dialog, int index);
    }
}
