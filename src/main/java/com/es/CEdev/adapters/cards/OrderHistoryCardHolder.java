/*
 * Fills a home page card with the user's latest express orders. loadOrders reads the customer's
 * accounts and fetches orders on an io thread. The result comes back on the main thread, to
 * showOrders on success or to showMessage on failure. The card's single action button is shared:
 * it reads "view all" after a successful load and "retry" after a failed one, so each path resets
 * its text, visibility and listener. Retry goes through the page's refreshLayout callback instead
 * of loading the card directly.
 */
package com.es.CEdev.adapters.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.selveno.domain.models.genericLayout.GenericModuleData;
import com.selveno.domain.models.orders.ExpressOrder;
import com.selveno.domain.models.userInfo.Account;
import com.selveno.presentation.activity.ExpressOrderDetailsActivity;
import com.selveno.presentation.activity.landingpage.ExpressOrderActivity;

import java.util.ArrayList;
import java.util.List;

import app.api.models.ExpressOrderResponse;
import app.contractor.OrdersController;
import app.contractor.web.FontLoader;
import app.contractor.web.LandingPageCallbacks;
import app.locator.ServiceLocator;
import app.repository.RelayState;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Home page card with the user's latest express orders; a tap opens an order, "view all" opens
 * the orders page, and after a failed load "retry" asks the page to reload.
 */
public class OrderHistoryCardHolder extends RecyclerView.ViewHolder {

    /** How many orders the card lists. */
    private static final int ORDER_LIMIT = 3;

    private final Activity activity;
    private final LandingPageCallbacks callbacks;
    private final LinearLayout ordersContainer;
    private final TextView messageText;
    private final Button actionButton;
    /**
     * The load in flight, kept so that calling loadOrders again while it runs is ignored.
     */
    private Disposable request;

    public OrderHistoryCardHolder(View itemView, final Activity activity, GenericModuleData data,
                                  LandingPageCallbacks callbacks) {
        super(itemView);
        this.activity = activity;
        this.callbacks = callbacks;
        TextView titleText = itemView.findViewById(R.id.order_history_title);
        titleText.setTypeface(FontLoader.getBoldFont(activity));
        // Without a title in the module data, the layout's own title text stays.
        if (data != null && data.title != null) {
            titleText.setText(data.title);
        }
        ordersContainer = itemView.findViewById(R.id.order_history_list);
        messageText = itemView.findViewById(R.id.order_history_message);
        messageText.setTypeface(FontLoader.getRegularFont(activity));
        actionButton = itemView.findViewById(R.id.order_history_action);
        actionButton.setTypeface(FontLoader.getRegularFont(activity));
    }

    /** Loads the latest orders of the user's accounts. */
    public void loadOrders() {
        // A load whose disposable is not yet disposed is still running, so no second request is
        // started.
        if (request != null && !request.isDisposed()) {
            return;
        }
        RelayState relayState = ServiceLocator.get(RelayState.class);
        List<Account> accounts = relayState.getCustomerInfo() == null ? null : relayState.getCustomerInfo().accounts;
        // No customer info or no accounts means there is nothing to fetch, so the empty message
        // shows without a retry button.
        if (accounts == null || accounts.isEmpty()) {
            showMessage(R.string.order_history_no_orders, false);
            return;
        }
        messageText.setText(R.string.order_history_loading);
        messageText.setVisibility(View.VISIBLE);
        // The request runs on an io thread and results come back on the main thread, because both
        // handlers change views.
        request = ServiceLocator.get(OrdersController.class)
                .getExpressOrders(accounts, "", ORDER_LIMIT, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showOrders, error -> showMessage(R.string.order_history_load_failed, true));
    }

    private void showOrders(ExpressOrderResponse response) {
        // A null response or a null order list is handled as an empty one.
        List<ExpressOrder> orders = response == null || response.orders == null
                ? new ArrayList<ExpressOrder>() : response.orders;
        // Rows from an earlier load are removed first, so a reload does not add rows twice.
        ordersContainer.removeAllViews();
        if (orders.isEmpty()) {
            showMessage(R.string.order_history_no_orders, false);
            return;
        }
        messageText.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // At most ORDER_LIMIT rows are shown: five orders give three rows, and two orders give
        // two.
        for (int i = 0; i < Math.min(ORDER_LIMIT, orders.size()); i++) {
            final ExpressOrder order = orders.get(i);
            View row = inflater.inflate(R.layout.item_order_history, ordersContainer, false);
            TextView number = row.findViewById(R.id.order_history_number);
            TextView status = row.findViewById(R.id.order_history_status);
            number.setTypeface(FontLoader.getBoldFont(activity));
            status.setTypeface(FontLoader.getRegularFont(activity));
            number.setText(activity.getString(R.string.dalratro_pickup_order_number,
                    order.orderNumber == null ? "" : order.orderNumber));
            status.setText(order.status);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExpressOrderDetailsActivity.openDetails(activity, order);
                }
            });
            ordersContainer.addView(row);
        }
        // The same button may have served as retry after an earlier failure, so its text and
        // listener are set again here.
        actionButton.setText(R.string.order_history_view_all);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpressOrderActivity.start(activity);
            }
        });
    }

    private void showMessage(int messageId, boolean canRetry) {
        ordersContainer.removeAllViews();
        messageText.setText(messageId);
        messageText.setVisibility(View.VISIBLE);
        // The button is hidden for the empty state. When retry is offered, its listener asks the
        // page to refresh rather than calling loadOrders.
        actionButton.setVisibility(canRetry ? View.VISIBLE : View.GONE);
        if (canRetry) {
            actionButton.setText(R.string.retry);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.refreshLayout();
                }
            });
        }
    }
}
