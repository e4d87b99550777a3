package com.es.CEdev.fragments.authentication;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import androidx.core.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.es.CEdev.base.BaseFragment;
import com.es.CEdev.listeners.FragmentListener;

/**
 * Forgotten password page: the user's email (prefilled from "signInEmail"). Asking for a reset
 * emits the message for the reset page on resetRequested; a user who already has a code goes on
 * through confirmationRequested (with the email).
 */
public class ForgotPasswordFragment extends BaseFragment {

    public g.h.b_2<Object> resetRequested = g.h.b_2.e();
    public g.h.b_2<Object> confirmationRequested = g.h.b_2.e();

    private EditText email;
    private TextView error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        email = new EditText(context);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (getArguments() != null) {
            email.setText(getArguments().getString("signInEmail", ""));
        }
        form.addView(email);
        error = new TextView(context);
        form.addView(error);
        Button reset = new Button(context);
        reset.setText("Reset password");
        reset.setOnClickListener(view -> {
            String address = validEmail();
            if (address != null) {
                resetRequested.a_("Reset the password of " + address + " on the account website.");
            }
        });
        form.addView(reset);
        Button haveCode = new Button(context);
        haveCode.setText("I have a code");
        haveCode.setOnClickListener(view -> {
            String address = validEmail();
            if (address != null) {
                confirmationRequested.a_(new Pair<String, String>(address, null));
            }
        });
        form.addView(haveCode);
        scroll.addView(form);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentShown(getTag());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(getTag());
        }
    }

    private String validEmail() {
        String address = email.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            error.setText("Enter a valid email address.");
            return null;
        }
        error.setText("");
        return address;
    }
}
