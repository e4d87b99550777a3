/*
 * Builds the notification settings screen from its layout. The push switch writes its state both
 * to the static AppSettings.notificationsEnabled flag and to the stored session preferences. The
 * order status button swaps this screen for the order status settings on the back stack. The list
 * of saved notification types is fetched off the main thread when the view is created and drawn
 * once the result returns. The pending fetch is held in loadRequest and disposed in onDestroyView.
 * If the activity implements ValidationListener, it gets onFailure(TAG) on every resume and
 * onSuccess(TAG) on every pause.
 */
package com.selveno.presentation.coreFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.notification.NotificationSettings;
import com.selveno.domain.models.notification.NotificationType;

import java.util.ArrayList;
import java.util.List;

import adapters.ItemListAdapter;
import api.ValidationListener;
import app.api.models.NotificationEntry;
import app.contractor.web.FontLoader;
import app.locator.ServiceLocator;
import app.repository.SessionPreferences;
import app.settings.AppSettings;
import app.usecase.NotificationSettingsUseCase;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import targets.ItemType;

/**
 * The notifications settings screen: the switch for push notifications, the user's saved
 * notification types, and the way into the order status notification settings.
 */
public class NotificationFragment extends BaseFragment {

    public static final String TAG = "NotificationFragment";

    /**
     * Set only in onCreate, and only when the activity implements ValidationListener; it stays
     * null otherwise, so onResume and onPause then skip the host calls.
     */
    private ValidationListener host;
    private RecyclerView typesList;
    private TextView typesEmptyText;
    /**
     * Holds the running types request so onDestroyView can dispose it, which stops its callbacks
     * once the views are gone.
     */
    private Disposable loadRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notifications;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof ValidationListener) {
            host = (ValidationListener) getActivity();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);

        SwitchCompat pushSwitch = rootView.findViewById(R.id.notifications_push_switch);
        pushSwitch.setTypeface(FontLoader.getRegularFont(getActivity()));
        // The switch starts from the in-memory flag, not from a fresh read of the stored
        // preference.
        pushSwitch.setChecked(AppSettings.notificationsEnabled);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The in-memory flag and the stored preference are written together, so the next
                // screen built here starts from the new value.
                AppSettings.notificationsEnabled = isChecked;
                ServiceLocator.get(SessionPreferences.class).setNotificationsEnabled(isChecked);
            }
        });

        Button orderStatusButton = rootView.findViewById(R.id.notifications_order_status);
        orderStatusButton.setTypeface(FontLoader.getRegularFont(getActivity()));
        orderStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderStatusSettings();
            }
        });

        typesEmptyText = rootView.findViewById(R.id.notifications_types_empty);
        typesEmptyText.setTypeface(FontLoader.getRegularFont(getActivity()));
        typesList = rootView.findViewById(R.id.notifications_types_list);
        typesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadTypes();
        return rootView;
    }

    /** Shows the notification types saved for the user. */
    private void loadTypes() {
        // The use case runs on the io scheduler and its result comes back on the main thread,
        // because both callbacks change views. Any error goes to showTypesUnavailable, so a failed
        // load never reaches the Rx error handler.
        loadRequest = ServiceLocator.get(NotificationSettingsUseCase.class).invoke()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showTypes, error -> showTypesUnavailable());
    }

    /** Shows neither the list nor the empty text when the saved types could not be loaded. */
    private void showTypesUnavailable() {
        // A result can arrive after the fragment has left its activity; in that case the views are
        // left alone.
        if (getActivity() == null) {
            return;
        }
        typesEmptyText.setVisibility(View.GONE);
        typesList.setVisibility(View.GONE);
    }

    private void showTypes(NotificationSettings settings) {
        if (getActivity() == null) {
            return;
        }
        // Each saved type becomes one entry of ORDER_NOTIFICATION_TYPE. Null settings or a null
        // types list give an empty list, which shows the empty text instead of the list. For
        // example, three types hide the empty text and show three rows.
        List<NotificationEntry> entries = new ArrayList<>();
        if (settings != null && settings.types != null) {
            for (NotificationType type : settings.types) {
                entries.add(new NotificationEntry(type, ItemType.ORDER_NOTIFICATION_TYPE));
            }
        }
        typesEmptyText.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        typesList.setVisibility(entries.isEmpty() ? View.GONE : View.VISIBLE);
        typesList.setAdapter(new ItemListAdapter(getActivity(), entries));
    }

    private void openOrderStatusSettings() {
        // Replaces whatever fills fragment_container with the order status settings, tagged with
        // its TAG. The transaction goes on the back stack so Back returns here.
        // commitAllowingStateLoss lets the commit run even after the state was saved, but such a
        // change may not be restored.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ExpressOrderStatusNotificationSettingsFragment.newInstance(),
                        ExpressOrderStatusNotificationSettingsFragment.TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host gets onFailure with this TAG while the screen is resumed and onSuccess with it
        // when it pauses.
        if (host != null) {
            host.onFailure(TAG);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (host != null) {
            host.onSuccess(TAG);
        }
    }

    @Override
    public void onDestroyView() {
        // Disposed before super.onDestroyView, so no result can reach the views being torn down.
        if (loadRequest != null) {
            loadRequest.dispose();
        }
        super.onDestroyView();
    }
}
