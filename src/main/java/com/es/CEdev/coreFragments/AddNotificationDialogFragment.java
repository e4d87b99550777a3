/*
 * Shows a dialog where the user chooses notification channels for one order and submits them.
 * newInstance packs the order id and subscription model into arguments; onCreateDialog reads them
 * back and adds one NotificationViewHolder row per type, and those rows edit the shared type
 * objects directly. onResume wires the buttons. Submitting checks the enabled SMS number, marks
 * every option selected, saves the phone number and sends the request off the main thread, closing
 * the dialog at once while the result callbacks show a toast. Row subscriptions are disposed in
 * the result handlers and again in onDestroy.
 */
package com.es.CEdev.coreFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.repository.SessionPreferences;

import app.locator.ServiceLocator;

import com.es.CEdev.adapters.cards.NotificationViewHolder;
import com.selveno.domain.models.notification.NotificationOption;
import com.selveno.domain.models.notification.NotificationSubscriptions;
import com.selveno.domain.models.notification.NotificationType;

import app.usecase.RegionCodeProvider;

import preferences.AppPreferences;
import app.contractor.web.FontLoader;

import java.util.ArrayList;
import java.util.Collections;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.notifications.NotificationRequest;

import app.contractor.EntitlementPopUpController;
import app.contractor.OrdersController;

import schedulers.IoSchedulers;

import mainthread.MainSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

public class AddNotificationDialogFragment extends DialogFragment {

    private LinearLayout container;
    private NotificationViewHolder currentViewHolder;
    /**
     * Holds every row so that their disposables can be released; currentViewHolder only points at
     * the last row created.
     */
    private final ArrayList<NotificationViewHolder> rowViewHolders = new ArrayList<>();
    private Button submitButton;
    private Button cancelButton;
    private String orderId = "";
    private NotificationSubscriptions subscriptions;
    private EntitlementPopUpController notificationSession;
    private Activity activity;
    /**
     * Assigned in submitNotifications and disposed by the result callbacks; null before any
     * submission.
     */
    Disposable subscription = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without arguments, subscriptions stays null and populateNotifications fails when it
        // reads its types.
        Bundle bundle = getArguments();

        if (bundle != null) {
            // A bundle without this key sets orderId to null, replacing the empty default.
            orderId = bundle.getString("orderId");
            subscriptions = bundle.getParcelable("orderNotificationSubscriptions");
        }

        activity = requireActivity();

        LayoutInflater inflater = activity.getLayoutInflater();
        View builderInflater = inflater.inflate(LayoutIds.notificationsDialog, null);

        TextView titleView = builderInflater.findViewById(ViewIds.titleId);
        titleView.setTypeface(FontLoader.getBoldFontDefault(activity));

        container = builderInflater.findViewById(ViewIds.notificationListId);
        populateNotifications(activity, inflater);

        cancelButton = builderInflater.findViewById(ViewIds.cancelButtonId);
        submitButton = builderInflater.findViewById(ViewIds.submitButtonId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(builderInflater);

        return builder.create();
    }

    /**
     * Clears the container first so that rows are not duplicated. Rows follow the order of the
     * types list, and showDetails false hides each row's info text.
     */
    private void populateNotifications(final Activity activity, final LayoutInflater inflater) {
        container.removeAllViews();

        for (NotificationType type : subscriptions.types) {
            View view = inflater.inflate(LayoutIds.notificationItem, null, false);
            Typeface typeface = FontLoader.getRegularFont(activity);
            currentViewHolder = new NotificationViewHolder(activity, view, typeface, false);
            rowViewHolders.add(currentViewHolder);
            currentViewHolder.bind(type);
            container.addView(view);
        }
    }

    /**
     * Returns the validity of the first enabled SMS type, or true when none is enabled. For
     * example, an enabled SMS row holding nine digits returns false, and the submit shows the
     * toast instead.
     */
    private boolean isEmailEnabled(final ArrayList<NotificationType> types) {
        for (NotificationType type : types) {
            if (type.isSms() && type.enabled) {
                return type.valid;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The dialog exists by now; the listeners are reassigned on every resume.
        AlertDialog dialog = (AlertDialog) getDialog();
        submitButton.setOnClickListener((view) -> submitNotifications(dialog, view));
        cancelButton.setOnClickListener((view) -> dismissDialog(dialog, view));
    }

    @Override
    public void onDestroy() {
        disposeRows();
        super.onDestroy();
    }

    private void disposeRows() {
        for (NotificationViewHolder holder : rowViewHolders) {
            holder.disposables.dispose();
        }
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * selectAllOptions and logSelectedTypes run before setOptions and setTypes, so the request
     * carries the options already marked selected.
     */
    private void submitNotifications(final AlertDialog dialog, View view) {
        if (isEmailEnabled(subscriptions.types)) {
            notificationSession = ServiceLocator.get(EntitlementPopUpController.class);
            notificationSession.showWaiting(activity);
            String orderId = this.orderId;
            // Wraps the single order id in a one-element list.
            ArrayList<String> orderIds = new ArrayList<>(Collections.singletonList(orderId));

            OrdersController orders = ServiceLocator.get(OrdersController.class);
            SessionPreferences pref = ServiceLocator.get(SessionPreferences.class);

            NotificationRequest notificationRequest = new NotificationRequest(pref.getCountry(),
                    String.valueOf(pref.getAccountType()),
                    "",
                    "CE",
                    ServiceLocator.get(RegionCodeProvider.class).invoke()
            );

            notificationRequest.setOrderIds(orderIds);
            selectAllOptions();
            // Saves the value of every enabled SMS type as the user's phone number.
            logSelectedTypes();
            notificationRequest.setOptions(subscriptions.options);
            notificationRequest.setTypes(subscriptions.types);

            // The call runs on the IO scheduler and results arrive on the main thread, where the
            // toasts and dismissals happen.
            subscription = orders.setExpressOrderNotificationStatus(notificationRequest)
                    .subscribeOn(IoSchedulers.io())
                    .observeOn(MainSchedulers.main())
                    .subscribe(AddNotificationDialogFragment.this::onOrderSuccess, AddNotificationDialogFragment.this::onOrderError);

            // Closes the dialog without waiting for the result; the waiting indicator stays up
            // until a callback dismisses it.
            dialog.dismiss();
        } else {
            // Shown when an enabled SMS number is not valid; the dialog stays open.
            Toast.makeText(activity, StringIds.selectRequiredRes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both callbacks dispose the request subscription. They also dispose every row's bindings
     * and close the waiting indicator opened in submitNotifications.
     */
    private void onOrderSuccess(Object success) throws Throwable {
        subscription.dispose();
        AddNotificationDialogFragment.this.showSuccess(success);
    }

    private void onOrderError(Throwable error) throws Throwable {
        subscription.dispose();
        AddNotificationDialogFragment.this.showError(error);
    }

    private void logSelectedTypes() {
        // If more than one SMS type is enabled, the last one's value is the number saved.
        for (NotificationType type : subscriptions.types) {
            if (type.isSms() && type.enabled) {
                ServiceLocator.get(AppPreferences.class).setUserPhoneNumber(activity, type.value);
            }
        }
    }

    private void selectAllOptions() {
        // Marks each option selected, regardless of its previous state.
        for (NotificationOption option : subscriptions.options) {
            option.selected = true;
        }
    }

    public void showError(Throwable error) {
        disposeRows();
        notificationSession.dismissCurrentWaiting();
        Toast.makeText(activity, StringIds.errorRes, Toast.LENGTH_LONG).show();
    }

    public void showSuccess(Object result) {
        disposeRows();
        notificationSession.dismissCurrentWaiting();
        Toast.makeText(activity, StringIds.successRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * The argument keys must match the ones onCreateDialog reads.
     */
    public static AddNotificationDialogFragment newInstance(String orderId, NotificationSubscriptions subscriptions) {
        AddNotificationDialogFragment dialogFragment = new AddNotificationDialogFragment();
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        args.putParcelable("orderNotificationSubscriptions", subscriptions);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }
}
