package app.contractor.web;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import java.util.List;

import app.locator.ServiceLocator;
import app.repository.RelayState;
import com.es.CEdev.utils.DateUtils;
import com.es.CEdev.R;
import dialogs.AlertDialogBuilder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import logging.Logger;

/**
 * The app's dialogs: messages with one button, confirmations, retries, pickers and the update
 * prompts. Every method builds and shows its dialog at once; callbacks run when their button or
 * item is tapped. Titles, messages and button labels are string resources unless a parameter is
 * text.
 */
public final class DialogHelper {

    private static final String TAG = "DialogHelper";

    private DialogHelper() {
    }

    // region One-button messages

    /** A message with one closing button. */
    public static void show(Context context, @StringRes int message, @StringRes int button) {
        message(context, null, message, button);
    }

    /** A message with one closing button. */
    public static void showAlert(Context context, @StringRes int message, @StringRes int button) {
        message(context, null, message, button);
    }

    /** A titled message with one closing button. */
    public static void showAlert(Context context, @StringRes int title, @StringRes int message, @StringRes int button) {
        message(context, title, message, button);
    }

    /** A message with one closing button. */
    public static void showMessage(Context context, @StringRes int message, @StringRes int button) {
        message(context, null, message, button);
    }

    /** A titled message with one closing button. */
    public static void showMessage(Context context, @StringRes int title, @StringRes int message, @StringRes int button) {
        message(context, title, message, button);
    }

    /** A message with one closing button. */
    public static void showMessageDialog(Context context, @StringRes int message, @StringRes int button) {
        message(context, null, message, button);
    }

    /** A titled message with one closing button. */
    public static void showTitledMessage(Context context, @StringRes int title, @StringRes int message, @StringRes int button) {
        message(context, title, message, button);
    }

    /** A titled error with one closing button. */
    public static void showErrorDialog(Context context, @StringRes int title, @StringRes int message, @StringRes int button) {
        message(context, title, message, button);
    }

    /** An error message under the "Error" title. */
    public static void showError(Context context, @StringRes int message) {
        message(context, R.string.errorTitle, message, R.string.ok);
    }

    /** An error message under the given title. */
    public static void showError(Context context, @StringRes int message, @StringRes int title) {
        message(context, title, message, R.string.ok);
    }

    /** A titled message closed with OK. */
    public static void showInfoDialog(Context context, @StringRes int title, @StringRes int message) {
        message(context, title, message, R.string.ok);
    }

    /** A titled message closed with OK. */
    public static void showDialog(Context context, @StringRes int title, @StringRes int message) {
        message(context, title, message, R.string.ok);
    }

    /** A titled message with one closing button. */
    public static void showDialog(Context context, @StringRes int title, @StringRes int message, @StringRes int button) {
        message(context, title, message, button);
    }

    /** A titled message whose text is given, with one closing button. */
    public static void showMessageAlert(Context context, @StringRes int title, String message, @StringRes int button) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(title, null)
                .message(null, message, null)
                .positiveButton(button, null, null)
                .show();
    }

    // endregion

    // region Messages with an action

    /** A titled message; OK runs action. */
    public static void showDialog(Context context, @StringRes int title, @StringRes int message, Function0<?> action) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(title, null)
                .message(message, null, null)
                .positiveButton(R.string.ok, null, d -> run(action))
                .negativeButton(R.string.cancel, null, null)
                .show();
    }

    /** Asks to sign in again because the session ended; signing in runs action. */
    public static void showDialog(Context context, Function0<?> action) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(R.string.SESSION_EXPIRED, null)
                .message(R.string.TOKEN_EXPIRED, null, null)
                .positiveButton(R.string.SIGN_IN, null, d -> run(action))
                .negativeButton(R.string.LATER, null, null)
                .show();
    }

    /** A message whose only button runs action; it cannot be cancelled. */
    public static void showConfirmDialog(Context context, @StringRes int message, @StringRes int button, Function0<?> action) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .message(message, null, null)
                .positiveButton(button, null, d -> run(action))
                .cancelable(false)
                .show();
    }

    /** A titled message whose OK runs action; it cannot be cancelled. */
    public static void showWithAction(Context context, @StringRes int title, @StringRes int message, Function0<?> action) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(title, null)
                .message(message, null, null)
                .positiveButton(R.string.ok, null, d -> run(action))
                .cancelable(false)
                .show();
    }

    /** A titled message closed with OK; action runs however the dialog is closed. */
    public static void showDismissible(Context context, @StringRes int title, @StringRes int message, Function0<?> action) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setOnDismissListener(d -> run(action));
        dialog.show();
    }

    /** A message whose action button runs action; Cancel closes it. */
    public static void showConfirmation(Context context, @StringRes int message, @StringRes int actionButton, Function0<?> action) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .message(message, null, null)
                .positiveButton(actionButton, null, d -> run(action))
                .negativeButton(R.string.cancel, null, null)
                .show();
    }

    /** A message whose action button runs action; the cancel button only closes it. */
    public static void showConfirmation(Context context, @StringRes int message, @StringRes int actionButton,
                                        @StringRes int cancelButton, Function0<?> action) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .message(message, null, null)
                .positiveButton(actionButton, null, d -> run(action))
                .negativeButton(cancelButton, null, null)
                .show();
    }

    /** A titled message whose OK runs action; it cannot be cancelled. */
    public static void showActionDialog(Context context, @StringRes int title, @StringRes int message, Function0<?> action) {
        showWithAction(context, title, message, action);
    }

    /** A titled message with a confirming button that runs action and a cancelling one. */
    public static void showChoiceDialog(Context context, @StringRes int title, String message,
                                        @StringRes int confirm, @StringRes int cancel, Function0<?> action) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(title, null)
                .message(null, message, null)
                .positiveButton(confirm, null, d -> run(action))
                .negativeButton(cancel, null, null)
                .show();
    }

    /** Same as {@link #showChoiceDialog}. */
    public static void showConfirm(Context context, @StringRes int title, String message,
                                   @StringRes int positive, @StringRes int negative, Function0<?> action) {
        showChoiceDialog(context, title, message, positive, negative, action);
    }

    /** A titled message (message last) with a button that runs action and one that closes it. */
    public static void showTwoButtonDialog(Context context, @StringRes int title, @StringRes int positive,
                                           @StringRes int negative, @StringRes int message, Function0<?> action) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(title, null)
                .message(message, null, null)
                .positiveButton(positive, null, d -> run(action))
                .negativeButton(negative, null, null)
                .show();
    }

    /**
     * Asks whether to keep unsaved changes: save runs onSave, discard runs onDiscard, cancel
     * closes the dialog and changes nothing.
     */
    public static void showConfirmDialog(Context context, @StringRes int title, @StringRes int message,
                                         @StringRes int save, @StringRes int discard, @StringRes int cancel,
                                         Function0<?> onSave, Function0<?> onDiscard) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(title, null)
                .message(message, null, null)
                .positiveButton(save, null, d -> run(onSave))
                .negativeButton(discard, null, d -> run(onDiscard))
                .neutralButton(cancel, null, null)
                .show();
    }

    /** Says that signing in is needed; the sign-in button opens the account screen. */
    public static void showSignInAlert(Activity activity, @StringRes int message, @StringRes int button) {
        new AlertDialogBuilder(activity, AlertDialogBuilder.defaultBehavior())
                .message(message, null, null)
                .positiveButton(R.string.SIGN_IN, null, d -> {
                    NavigationHelper.openAccount(activity);
                    return Unit.INSTANCE;
                })
                .negativeButton(button, null, null)
                .show();
    }

    /**
     * A failed request: retry runs onRetry, the other button runs onExit. It cannot be cancelled,
     * so one of the two always runs.
     */
    public static void showRetryDialog(Context context, @StringRes int title, @StringRes int message,
                                       @StringRes int retry, Function0<?> onRetry, Function0<?> onExit) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(title, null)
                .message(message, null, null)
                .positiveButton(retry, null, d -> run(onRetry))
                .negativeButton(R.string.cancel, null, d -> run(onExit))
                .cancelable(false)
                .show();
    }

    /** A titled message with a closing button and a retry button that runs onRetry. */
    public static void showRetryAlert(Context context, @StringRes int title, String message,
                                      @StringRes int button, @StringRes int retry, Function0<?> onRetry) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(title, null)
                .message(null, message, null)
                .positiveButton(button, null, null)
                .neutralButton(retry, null, d -> run(onRetry))
                .show();
    }

    /** A newer version is required: the only button runs onUpdate (the store page). */
    public static void showRequiredUpdateDialog(Context context, Function0<?> onUpdate) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(R.string.update_required_title, null)
                .message(R.string.update_required_message, null, null)
                .positiveButton(R.string.update_button, null, d -> run(onUpdate))
                .cancelable(false)
                .show();
    }

    /** A newer version is available: update runs onUpdate, later closes the dialog. */
    public static void showOptionalUpdateDialog(Context context, Function0<?> onUpdate) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(R.string.update_optional_title, null)
                .message(R.string.update_optional_message, null, null)
                .positiveButton(R.string.update_button, null, d -> run(onUpdate))
                .negativeButton(R.string.LATER, null, null)
                .show();
    }

    /**
     * Adds the sign-out button to the logout dialog: it ends the session and closes the dialog.
     * The session reports the outcome on its relays.
     */
    public static void handleLogoutAction(AlertDialogBuilder dialog, Activity activity) {
        dialog.positiveButton(R.string.logoutLabel, null, d -> {
            d.dismiss();
            ServiceLocator.get(RelayState.class).logout().subscribe(
                    () -> ServiceLocator.get(Logger.class).log(TAG, 'v', "Signed out"),
                    error -> ServiceLocator.get(Logger.class).log(TAG, 'e', "Sign-out failed: " + error.getMessage()));
            return Unit.INSTANCE;
        });
    }

    /** A dialog showing the view; the caller decides when to show it. */
    public static AlertDialog createDialog(Context context, View view) {
        return new AlertDialog.Builder(context).setView(view).create();
    }

    // endregion

    // region Pickers

    /** A titled list; a tap passes the item's index to onSelected and closes the list. */
    public static void showListDialog(Context context, List<String> items, @StringRes int title,
                                      Function1<? super Integer, ?> onSelected) {
        showListDialog(context, title, items, onSelected);
    }

    /** A titled list; a tap passes the item's index to onSelected and closes the list. */
    public static void showListDialog(Context context, @StringRes int title, List<String> items,
                                      Function1<? super Integer, ?> onSelected) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(title, null)
                .listItems(items.toArray(new CharSequence[0]), true, (d, index) -> onSelected.invoke(index))
                .show();
    }

    /**
     * A titled list with a cancel button; a tap passes the index and the dialog to onSelected,
     * which closes the dialog itself.
     */
    public static void showListDialog(Context context, @StringRes int title, @StringRes int cancel, List<String> items,
                                      Function2<? super Integer, ? super AlertDialogBuilder, ?> onSelected) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(title, null)
                .negativeButton(cancel, null, null)
                .listItems(items.toArray(new CharSequence[0]), false, (d, index) -> onSelected.invoke(index, d))
                .show();
    }

    /** A titled list of texts; a tap passes the chosen text to onSelected. */
    public static void showSelectionDialog(Context context, List<String> items, String title,
                                           Function1<? super String, ?> onSelected) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(null, title)
                .listItems(items.toArray(new CharSequence[0]), true, (d, index) -> onSelected.invoke(items.get(index)))
                .show();
    }

    /**
     * A titled list of texts offered for one value (for example the models found for a serial
     * number); a tap passes the chosen text and that value to onSelected.
     */
    public static void showSelectionDialog(Context context, List<String> items, String title, String value,
                                           Function2<? super String, ? super String, ?> onSelected) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(null, title)
                .listItems(items.toArray(new CharSequence[0]), true,
                        (d, index) -> onSelected.invoke(items.get(index), value))
                .show();
    }

    /**
     * Picks a market; the one shown in valueView is checked. The pick is shown in valueView and
     * passed to onSelected.
     */
    public static void showMarketDialog(Context context, List<String> markets, String title, TextView valueView,
                                        Function1<? super String, ?> onSelected) {
        String current = valueView == null ? null : valueView.getText().toString();
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(null, title)
                .negativeButton(R.string.cancel, null, null)
                .singleChoiceItems(markets.toArray(new CharSequence[0]), markets.indexOf(current), (d, index) -> {
                    String market = markets.get(index);
                    if (valueView != null) {
                        valueView.setText(market);
                    }
                    onSelected.invoke(market);
                })
                .show();
    }

    /**
     * Picks the app language; the current one (currentCode) is checked. A different pick is shown in
     * valueView, saved (onSaved with its code), applied (onChanged) and the app restarted
     * (onRestart with the activity). Languages are listed by name.
     */
    public static void showLanguageDialog(Activity activity, String currentCode, List<String> languages, String title,
                                          TextView valueView, Function1<? super String, ?> onSaved,
                                          Function1<? super String, ?> onChanged,
                                          Function1<? super Activity, ?> onRestart) {
        int checked = -1;
        for (int i = 0; i < languages.size() && checked < 0; i++) {
            if (languages.get(i) != null && languages.get(i).equals(DateUtils.getLanguageName(activity, currentCode))) {
                checked = i;
            }
        }
        final String current = checked >= 0 ? languages.get(checked) : null;
        new AlertDialogBuilder(activity, AlertDialogBuilder.defaultBehavior())
                .title(null, title)
                .negativeButton(R.string.cancel, null, null)
                .singleChoiceItems(languages.toArray(new CharSequence[0]), checked, (d, index) -> {
                    String name = languages.get(index);
                    if (name.equals(current)) {
                        return;
                    }
                    String code = DateUtils.getLanguageCode(activity, name);
                    if (valueView != null) {
                        valueView.setText(name);
                    }
                    onSaved.invoke(code);
                    onChanged.invoke(code);
                    onRestart.invoke(activity);
                })
                .show();
    }

    // endregion

    private static void message(Context context, @StringRes Integer title, @StringRes int message, @StringRes int button) {
        new AlertDialogBuilder(context, AlertDialogBuilder.defaultBehavior())
                .title(title, null)
                .message(message, null, null)
                .positiveButton(button, null, null)
                .show();
    }

    private static Unit run(Function0<?> action) {
        if (action != null) {
            action.invoke();
        }
        return Unit.INSTANCE;
    }
}
