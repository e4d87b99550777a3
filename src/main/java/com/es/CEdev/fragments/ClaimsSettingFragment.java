package com.es.CEdev.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.listeners.FragmentListener;

import app.contractor.web.Utility;
import app.locator.ServiceLocator;
import preferences.AppPreferences;
import security.Credential;
import types.AliasKey;

/**
 * The user's Service Bench account for warranty claims: account id, user name, password and the
 * email claim confirmations go to. The password is stored encrypted. When opened from the claim
 * form (fromSettings), saving returns to the form.
 */
public class ClaimsSettingFragment extends BaseFragment {

    private static final String NAME = "ClaimsSettingFragment";

    /** Opened from the claim form's settings button. */
    public boolean fromSettings;

    private EditText accountId;
    private EditText userName;
    private EditText password;
    private EditText email;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        ScrollView scroll = new ScrollView(context);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        accountId = field(form, "Service Bench account id", InputType.TYPE_CLASS_TEXT);
        userName = field(form, "User name", InputType.TYPE_CLASS_TEXT);
        password = field(form, "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        email = field(form, "Confirmation email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button save = new Button(context);
        save.setText("Save");
        save.setOnClickListener(view -> save());
        form.addView(save);
        message = new TextView(context);
        form.addView(message);
        SharedPreferences stored = context.getSharedPreferences("serviceBenchCredentials", Context.MODE_PRIVATE);
        accountId.setText(stored.getString("serviceBenchId", ""));
        userName.setText(stored.getString("userId", ""));
        email.setText(stored.getString("claimConfirmationEmail", ""));
        scroll.addView(form);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentShown(NAME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(NAME);
        }
    }

    private void save() {
        String id = accountId.getText().toString().trim();
        String user = userName.getText().toString().trim();
        String mail = email.getText().toString().trim();
        if (id.isEmpty() || user.isEmpty() || mail.isEmpty()) {
            message.setText("Account id, user name and email are needed.");
            return;
        }
        String secret = password.getText().toString();
        Credential encrypted = secret.isEmpty() ? null
                : Utility.decryptString(secret, AliasKey.ALIAS_SERVICE_BENCH_PASSWORD);
        ServiceLocator.get(AppPreferences.class)
                .saveServiceBenchCredentials(requireContext(), id, user, encrypted, mail, false, null);
        message.setText("Saved.");
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onSaveResult(true);
        }
        if (fromSettings && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private EditText field(LinearLayout form, String hint, int inputType) {
        EditText field = new EditText(requireContext());
        field.setHint(hint);
        field.setInputType(inputType);
        form.addView(field);
        return field;
    }
}
