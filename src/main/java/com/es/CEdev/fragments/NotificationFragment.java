package com.es.CEdev.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.es.CEdev.listeners.FragmentLifecycleListener;

import app.settings.AppSettings;

/**
 * Notification settings: whether the app sends the user push messages, and whether the system
 * lets it show notifications at all (with a way to the system settings).
 */
public class NotificationFragment extends Fragment {

    private static final String PREFS = "activeUserProfile";
    private static final String KEY_ENABLED = "pushNotificationsEnabled";

    private TextView systemState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity context = getActivity();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        CheckBox push = new CheckBox(context);
        push.setText("Receive push notifications");
        boolean enabled = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true);
        push.setChecked(enabled);
        AppSettings.notificationsEnabled = enabled;
        push.setOnCheckedChangeListener((button, checked) -> {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, checked).apply();
            AppSettings.notificationsEnabled = checked;
        });
        content.addView(push);

        systemState = new TextView(context);
        content.addView(systemState);
        Button system = new Button(context);
        system.setText("System notification settings");
        system.setOnClickListener(view -> openSystemSettings(context));
        content.addView(system);
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean allowed = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
        systemState.setText(allowed ? "Notifications are allowed on this device." : "Notifications are turned off for this app.");
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentAttached(getTag());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentDetached(getTag());
        }
    }

    private static void openSystemSettings(Activity context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(android.net.Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }
}
