/*
 * Loads the user's order notification subscriptions and lists their delivery options and
 * notification types under two headers, then saves the edited selection. onCreateView binds the
 * views, starts the load and wires the save button. The load keeps the first returned subscription
 * set in subscriptions and turns it into list entries that wrap the same option and type objects
 * the save request later sends. Saving is blocked while an enabled type still needs
 * acknowledgement. It then goes through directly when options and types are both enabled or both
 * disabled, and otherwise only after confirmation. A failed load shows error text with a retry
 * button; a finished save shows a toast and navigates back.
 */
package com.selveno.presentation.coreFragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ItemListAdapter;
import app.api.models.NotificationEntry;
import app.contractor.EntitlementPopUpController;
import app.contractor.OrdersController;
import preferences.AppPreferences;
import app.contractor.web.DialogHelper;
import app.contractor.web.DisposableUtils;
import app.contractor.web.DividerItemDecoration2;
import app.contractor.web.FontLoader;
import app.contractor.web.NavigationHelper;
import app.contractor.web.ViewStateHelper;
import kotlin.jvm.functions.Function0;
import app.repository.SessionPreferences;
import app.usecase.RegionCodeProvider;

import logging.Logger;

import app.locator.ServiceLocator;

import callbacks.ActionCallback;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.notification.NotificationOption;
import com.selveno.domain.models.notification.NotificationSettings;
import com.selveno.domain.models.notification.NotificationSubscriptions;
import com.selveno.domain.models.notification.NotificationType;

import targets.ItemType;

import analytics.Analytics;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.notifications.NotificationRequest;
import notification.NotificationSubscriptionResponse;

import schedulers.IoSchedulers;

import java.util.ArrayList;
import java.util.List;

import mainthread.MainSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import functions.Consumer;
import functions.Function;

import kotlin.Unit;

public class ExpressOrderStatusNotificationSettingsFragment extends BaseFragment {
    public static final String TAG = ExpressOrderStatusNotificationSettingsFragment.class.getSimpleName();

    /**
     * Assigned in loadNotificationSettings; the save request reuses them. customerId also serves
     * as the default target that itemMapper gives some types.
     */
    private OrdersController orderService;
    private SessionPreferences userSession;
    private Typeface typeface;
    private String customerId;
    private String orderId;

    /**
     * Written only by isSettingsUnchanged. Each keeps its value between calls, so with an empty
     * list the earlier result, initially false, still counts.
     */
    private boolean hasOptionsEnabled = false;
    private boolean hasTypesEnabled = false;

    /* Source model object */
    private NotificationSubscriptions subscriptions;

    // UI refs
    private View rootView;
    private RecyclerView recyclerView;
    private AppCompatButton saveButton;
    private List<NotificationEntry> listItems;

    /* Creates a new instance of the fragment */
    public static ExpressOrderStatusNotificationSettingsFragment newInstance() {
        ExpressOrderStatusNotificationSettingsFragment fragment = new ExpressOrderStatusNotificationSettingsFragment();
        return fragment;
    }

    /**
     * Shared by both load callbacks, so the waiting popup is dismissed whatever the outcome.
     */
    private void hideLoading() {
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
        DisposableUtils.disposeSafely(loadSubscription);
    }

    /**
     * Also called by the retry button, so it re-reads the services and session on every load. The
     * request carries fixed "" and "CE" values plus the current region code.
     */
    private void loadNotificationSettings() {
        orderService = ServiceLocator.get(OrdersController.class);
        userSession = ServiceLocator.get(SessionPreferences.class);
        customerId = userSession.getCountry();
        orderId = String.valueOf(userSession.getAccountType());

        NotificationRequest request = new NotificationRequest(customerId, orderId, "", "CE",
                ServiceLocator.get(RegionCodeProvider.class).invoke());

        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
        // Because map comes after observeOn, itemMapper runs on the main thread, where it assigns
        // subscriptions and listItems.
        loadSubscription = orderService
                .fetchUserOrderNotificationStatus(request)
                .subscribeOn(IoSchedulers.io())
                .observeOn(MainSchedulers.main())
                .map(itemMapper)
                .subscribe(loadSuccessCallback, loadErrorCallback);

    }

    /**
     * Only the types are copied into the locally saved settings; options are not included.
     */
    private NotificationSettings buildNotificationSettings() {
        NotificationSettings settings = new NotificationSettings();
        settings.types = subscriptions.types;
        return settings;
    }

    /**
     * Ends every save: it disposes the request, shows the toast only while attached, dismisses the
     * popup, and navigates back when an activity exists.
     */
    private void finishWithMessage(@StringRes int messageResId) {
        DisposableUtils.disposeSafely(saveSubscription);
        if (getActivity() != null) {
            String actionMessage = getString(messageResId);
            Toast.makeText(getActivity(), actionMessage, Toast.LENGTH_SHORT).show();
        }
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();

        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Every enabled type that needs acknowledgement is examined. The result is true when any of
     * them is still unacknowledged.
     */
    private boolean hasEnabledWarning(List<NotificationType> types) {
        for (NotificationType item : types) {
            if (item.requiresAcknowledgement() && item.enabled && !item.acknowledged) {
                return true; // require acknowledgement
            }
        }
        // An empty list never blocks saving.
        return false;
    }

    /**
     * Returns true when both lists end up with the same flag. For example, options [false, true]
     * give true and types [false, false] give false, so the result is false and the save needs
     * confirmation.
     */
    private boolean isSettingsUnchanged() {
        // Option states: ends with the first enabled one, or with the last one
        for (NotificationOption option : subscriptions.options) {
            hasOptionsEnabled = option.enabled;
            if (hasOptionsEnabled) {
                break;
            }
        }
        // Notification states: ends with the first enabled one, or with the last one
        for (NotificationType notification : subscriptions.types) {
            hasTypesEnabled = notification.enabled;
            if (hasTypesEnabled) {
                break;
            }
        }
        return (hasOptionsEnabled && hasTypesEnabled) ||
                (!hasOptionsEnabled && !hasTypesEnabled);
    }

    private ActionCallback<Throwable> errorCallback = new ActionCallback<Throwable>() {
        @Override
        public void call(Throwable arg0) {
            ServiceLocator.get(Logger.class).log(TAG, 'e', arg0.getMessage(),true);
        }
    };

    /**
     * A fresh request is built on each tap from the current subscriptions, whose objects the list
     * items edit.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Activity activity = getActivity();
            NotificationRequest request = new NotificationRequest(customerId,
                    orderId, "", "CE",
                    ServiceLocator.get(RegionCodeProvider.class).invoke());

            request.setOptions(subscriptions.options);
            request.setTypes(subscriptions.types);

            // Verify valid choices selected, show waiting indicator.
            if (hasEnabledWarning(subscriptions.types)) {
                Toast.makeText(activity, StringIds.notification_acknowledgement_required, Toast.LENGTH_SHORT).show();
            } else if (isSettingsUnchanged()) {
                NotificationSettings settings = buildNotificationSettings();
                ServiceLocator.get(AppPreferences.class).saveNotificationSettings(settings);
                saveWithWaiting(activity, request);
            } else {
                confirmSave(activity, request);
            }
        }
    };

    private void setSaveListener() {
        saveButton.setOnClickListener(saveClickListener);
    }
    private Disposable loadSubscription = null;

    private Consumer<List<NotificationEntry>> loadSuccessCallback = new Consumer<List<NotificationEntry>>() {
        @Override
        public void accept(List<NotificationEntry> result) {
            // hideLoading runs before the attachment check, so the popup is dismissed even when
            // the fragment has detached.
            hideLoading();
            if (getActivity() == null) {
                return;
            }
            // itemMapper adds two headers whenever the response has items, so an empty result
            // means the response had no items.
            if (!result.isEmpty()) {
                ViewStateHelper.showContent(rootView, recyclerView, saveButton);
                ItemListAdapter adapter = new ItemListAdapter(getActivity(), result);
                recyclerView.setAdapter(adapter);
            } else {
                String emptyText = getActivity().getResources().getString(StringIds.notification_settings_empty);
                ViewStateHelper.showEmpty(rootView, recyclerView, emptyText, saveButton);
            }
        }
    };
    private Disposable saveSubscription = null;
    private Consumer<Object> saveSuccessCallback = new Consumer<Object>() {
        @Override
        public void accept(Object result) {
            finishWithMessage(StringIds.notification_settings_saved);
        }
    };
    private Consumer<Throwable> saveErrorCallback = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable err) {
            finishWithMessage(StringIds.request_failed);
        }
    };
    /**
     * Callers show the waiting popup first; both outcomes go through finishWithMessage, which
     * dismisses it.
     */
    private void saveSettings(NotificationRequest request) {
        // Execute async:
        saveSubscription = orderService
                        .setUserOrderNotificationSettings(request)
                        .subscribeOn(IoSchedulers.io())
                        .observeOn(MainSchedulers.main())
                        .subscribe(saveSuccessCallback ,
                                saveErrorCallback);
    }

    /**
     * Wraps the save as a Kotlin Function0 for the confirmation dialog; it runs only if the user
     * accepts, and it returns null in place of Unit.
     */
    private Function0<Unit> buildSaveAction(final Activity activity,
                                            final NotificationRequest request) {

        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                ServiceLocator.get(EntitlementPopUpController.class).showWaiting(activity);
                saveSettings(request);
                return null;
            }
        };
    }

    /**
     * A retryType of 0 labels the button "retry" and reloads the settings; any other value labels
     * it with the open-account text and opens the account screen. In this class, only
     * loadErrorCallback calls it, and it passes 0.
     */
    private void showEmptyState(String errorText, int retryType) {
        recyclerView.setVisibility(View.GONE);

        // Hide save button
        saveButton.setVisibility(View.GONE);

        // Display error text
        TextView emptyText = (TextView) rootView.findViewById(ViewIds.empty_text);
        emptyText.setTypeface(typeface);

        emptyText.setText(errorText);
        emptyText.setVisibility(View.VISIBLE);

        // Display retry button
        Button retryButton = (Button) rootView.findViewById(ViewIds.retry_button);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setTypeface(typeface);

        String retryText = getActivity().getResources().getString(retryType == 0 ? StringIds.retry : StringIds.open_account);
        retryButton.setText(retryText);

        setRetryListener(retryType, retryButton);
    }
// Hook retry button
    public void setRetryListener(final int retryType, Button retryButton) {
        final int retryAction = retryType;
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            if (retryAction == 0) {
                loadNotificationSettings();
            } else if (getActivity() != null) {
                NavigationHelper.openAccount(getActivity());
            }
            }
        });
    }
    private void bindViews(View parent) {
        // The typeface is loaded here, so it is ready before showEmptyState applies it.
        typeface = FontLoader.getRegularFont(getActivity());

        recyclerView = (RecyclerView) parent.findViewById(ViewIds.notification_settings_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration2 itemDecoration = new DividerItemDecoration2(
                recyclerView.getContext(),
                layoutManager.getOrientation(),
                0);

        recyclerView.addItemDecoration(itemDecoration);

        saveButton = (AppCompatButton) parent.findViewById(ViewIds.notification_settings_save);
        saveButton.setTypeface(typeface);
    }
    // Ask for confirmation before saving
    private void confirmSave(Activity activity, NotificationRequest request) {
        DialogHelper.showConfirmation(activity,
                StringIds.notification_confirm_text,
                StringIds.notification_confirm_accept,
                StringIds.notification_confirm_cancel,
                buildSaveAction(activity, request));
    }

    private void saveWithWaiting(Activity activity, NotificationRequest request) {
            ServiceLocator.get(EntitlementPopUpController.class).showWaiting(activity);
            saveSettings(request);
    }

    /**
     * Rebuilds listItems on each load from the first subscription set only. For example, two
     * options and three types give seven entries: a header, two options, a header and three types.
     */
    private Function<NotificationSubscriptionResponse, List<NotificationEntry>> itemMapper = new Function<NotificationSubscriptionResponse, List<NotificationEntry>>() {
        @Override
        public List<NotificationEntry> apply(final NotificationSubscriptionResponse response) {
            // Items to display
            listItems = new ArrayList<>();

            if (response.items.size() > 0) {
                subscriptions = response.items.get(0);

                listItems.add(new NotificationEntry(StringIds.notification_methods_header, ItemType.HEADER));

                for (NotificationOption item : subscriptions.options) {
                    NotificationEntry entry = new NotificationEntry(item, ItemType.ORDER_NOTIFICATION_OPTION);
                    listItems.add(entry);
                }

                // Header 2- order status categories section label
                listItems.add(new NotificationEntry(StringIds.notification_types_header, ItemType.HEADER));

                for (NotificationType item : subscriptions.types) {
                    NotificationEntry entry = new NotificationEntry(item, ItemType.ORDER_NOTIFICATION_TYPE);
                    // Types that require a target but have none get customerId. Since this
                    // modifies the shared type object, the save request sends that target.
                    if (item.requiresTarget() && item.target == null) {
                        item.target = customerId;
                    }
                    listItems.add(entry);
                }

                return listItems;
            } else {
                return listItems; // display empty state
            }
        }
    };

    /**
     * Logs the failure and, while attached, replaces the list with error text and a retry button
     * that reloads.
     */
    private Consumer<Throwable> loadErrorCallback = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable err) {
            hideLoading();
            ServiceLocator.get(Logger.class).log(TAG, 'd', err.getMessage(),true);
            if (getActivity() == null) {
                return;
            }

            // Show empty view with error text and retry button
                showEmptyState(getActivity().getResources().getString(StringIds.notification_load_failed), 0);
        }
    };

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_order_notification_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and the bound views must exist before the load starts, because its callbacks
        // use rootView, recyclerView and saveButton.
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews(rootView);
        loadNotificationSettings();
        setSaveListener();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Disposing both requests and dismissing the popup stops callbacks from touching views
        // after they are destroyed.
        DisposableUtils.disposeSafely(loadSubscription);
        DisposableUtils.disposeSafely(saveSubscription);
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen("Order Notifications");
    }
}
