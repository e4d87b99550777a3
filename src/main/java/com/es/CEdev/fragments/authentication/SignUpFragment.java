package com.es.CEdev.fragments.authentication;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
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
import com.es.CEdev.managers.SessionHandler;

/**
 * Profile creation page: email and a password entered twice. A valid entry is kept as the
 * session's sign-up email and emitted on accountCreated; signInRequested returns to sign-in and
 * clearRequested reports that the page was left.
 */
public class SignUpFragment extends BaseFragment {

    public SessionHandler sessionController;

    public g.h.b_2<Object> signInRequested = g.h.b_2.e();
    public g.h.b_2<Object> clearRequested = g.h.b_2.e();
    public g.h.b_2<Object> accountCreated = g.h.b_2.e();

    private EditText email;
    private EditText password;
    private EditText repeat;
    private TextView error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        email = field(form, "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = field(form, "Password (at least 8 characters)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        repeat = field(form, "Repeat password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        error = new TextView(context);
        form.addView(error);
        Button create = new Button(context);
        create.setText("Create profile");
        create.setOnClickListener(view -> create());
        form.addView(create);
        Button signIn = new Button(context);
        signIn.setText("I already have a profile");
        signIn.setOnClickListener(view -> signInRequested.a_(true));
        form.addView(signIn);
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
        clearRequested.a_(true);
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(getTag());
        }
    }

    private void create() {
        String address = email.getText().toString().trim();
        String secret = password.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            error.setText("Enter a valid email address.");
            return;
        }
        if (secret.length() < 8) {
            error.setText("The password needs at least 8 characters.");
            return;
        }
        if (!secret.equals(repeat.getText().toString())) {
            error.setText("The passwords do not match.");
            return;
        }
        error.setText("");
        if (sessionController != null) {
            sessionController.signUpEmail = address;
            sessionController.setPendingCredentials(address, secret);
        }
        accountCreated.a_(true);
    }

    private EditText field(LinearLayout form, String hint, int inputType) {
        EditText field = new EditText(getActivity());
        field.setHint(hint);
        field.setInputType(inputType);
        form.addView(field);
        return field;
    }
}
