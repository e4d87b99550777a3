package com.es.CEdev.fragments.authentication;

import android.app.Activity;
import android.os.Bundle;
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
import com.es.CEdev.managers.ProgressIndicator;
import com.es.CEdev.managers.SessionHandler;

/**
 * Profile confirmation page: the code sent by email (prefilled from a confirmation link's
 * "sent_verification_code"). Confirming emits the code on confirmed and, when credentials are
 * known, signs in (authRequested); navigationRequested ("signIn") returns to sign-in.
 */
public class UserConfirmationFragment extends BaseFragment {

    public SessionHandler sessionController;
    public ProgressIndicator progressIndicator;
    /** Email and password of the new profile (a Pair with first and second), or null. */
    public Object credentials;

    public g.h.b_2<Object> confirmed = g.h.b_2.e();
    public g.h.b_2<Object> navigationRequested = g.h.b_2.e();
    public g.h.b_2<Object> authRequested = g.h.b_2.e();

    private EditText code;
    private TextView error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        TextView hint = new TextView(context);
        hint.setText("Enter the confirmation code we sent to your email.");
        form.addView(hint);
        code = new EditText(context);
        code.setHint("Confirmation code");
        code.setSingleLine(true);
        String sent = context.getIntent().getStringExtra("sent_verification_code");
        if (sent != null) {
            code.setText(sent);
        }
        form.addView(code);
        error = new TextView(context);
        form.addView(error);
        Button confirm = new Button(context);
        confirm.setText("Confirm");
        confirm.setOnClickListener(view -> confirm());
        form.addView(confirm);
        Button back = new Button(context);
        back.setText("Back to sign in");
        back.setOnClickListener(view -> navigationRequested.a_("signIn"));
        form.addView(back);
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

    private void confirm() {
        String value = code.getText().toString().trim();
        if (value.isEmpty()) {
            error.setText("Enter the confirmation code.");
            return;
        }
        error.setText("");
        confirmed.a_(value);
        String[] pair = credentialsText();
        if (pair != null && sessionController != null) {
            sessionController.setPendingCredentials(pair[0], pair[1]);
            if (progressIndicator != null) {
                progressIndicator.show(getActivity());
            }
            authRequested.a_(true);
        } else {
            navigationRequested.a_("signIn");
        }
    }

    /** Email and password from the credentials pair, or null when incomplete. */
    private String[] credentialsText() {
        if (credentials == null) {
            return null;
        }
        try {
            Object first = credentials.getClass().getField("first").get(credentials);
            Object second = credentials.getClass().getField("second").get(credentials);
            return first == null || second == null ? null : new String[]{String.valueOf(first), String.valueOf(second)};
        } catch (ReflectiveOperationException notAPair) {
            return null;
        }
    }
}
