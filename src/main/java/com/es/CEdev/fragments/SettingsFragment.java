package com.es.CEdev.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentLifecycleListener;
import com.es.CEdev.managers.LocaleManager;
import com.es.CEdev.utils.AppServices;
import com.es.CEdev.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings: language, market, the user's branch and the way to the notification
 * settings (emitted on notificationClicks).
 */
public class SettingsFragment extends Fragment {

    private static final String[] LANGUAGES = {"en", "es", "fr"};
    private static final String SETTINGS_PREFS = "contractorAssistSetting";

    /** The user opened the notification settings. */
    public g.h.b_2<Object> notificationClicks = g.h.b_2.e();

    private TextView branch;
    private TextView market;
    private boolean languageReady;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        content.addView(label(context, "Language"));
        List<String> names = new ArrayList<>();
        for (String code : LANGUAGES) {
            names.add(DateUtils.getLanguageName(context, code));
        }
        final Spinner language = new Spinner(context);
        language.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
        String current = settings().getString("settingLanguage", LANGUAGES[0]);
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(current)) {
                language.setSelection(i);
            }
        }
        language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!languageReady) {
                    languageReady = true;
                    return;
                }
                changeLanguage(LANGUAGES[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        content.addView(language);

        content.addView(label(context, "Market"));
        market = label(context, "");
        content.addView(market);

        content.addView(label(context, "My branch"));
        branch = label(context, "");
        content.addView(branch);
        Button changeBranch = new Button(context);
        changeBranch.setText("Change branch");
        changeBranch.setOnClickListener(view -> {
            Intent intent = new Intent().setClassName(context, "com.selveno.presentation.activity.BranchInformationActivity");
            intent.putExtra("currentFragment", "branchLookup");
            intent.putExtra("branchLookupModeKey", "branchLookupChangeBranch");
            intent.putExtra("closeOnResultKey", true);
            startActivity(intent);
        });
        content.addView(changeBranch);

        Button notifications = new Button(context);
        notifications.setText("Notifications");
        notifications.setOnClickListener(view -> notificationClicks.a_(true));
        content.addView(notifications);

        scroll.addView(content);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getActivity();
        String marketCode = settings().getString("settingMarket", "");
        market.setText(marketCode.isEmpty() ? "Not chosen" : marketCode);
        Object branchId = AppServices.getInstance().getSessionHandler(context).getValues().get("my_branch_id");
        Object branchName = AppServices.getInstance().getSessionHandler(context).getValues().get("my_branch_name");
        branch.setText(branchName != null ? String.valueOf(branchName)
                : (branchId == null || String.valueOf(branchId).isEmpty() ? "Not chosen" : String.valueOf(branchId)));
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

    private void changeLanguage(String code) {
        settings().edit().putString("settingLanguage", code).apply();
        LocaleManager locale = AppServices.getInstance().getLocaleManager(getActivity());
        locale.reload(getActivity());
    }

    private SharedPreferences settings() {
        return getActivity().getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        return view;
    }
}
