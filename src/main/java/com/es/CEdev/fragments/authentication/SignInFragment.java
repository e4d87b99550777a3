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

import com.es.CEdev.R;
import com.es.CEdev.base.BaseFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.managers.ProgressIndicator;
import com.es.CEdev.managers.SessionHandler;

/**
 * Sign-in page: email and password. Signing in hands the credentials to the session and emits on
 * authRequested; the other ways on emit on signUpRequested, forgotPasswordRequested (with the
 * email) and navigationRequested.
 */
public class SignInFragment extends BaseFragment {

    public SessionHandler sessionController;
    public ProgressIndicator progressIndicator;

    public g.h.b_2<Object> signUpRequested = g.h.b_2.e();
    public g.h.b_2<Object> confirmationRequested = g.h.b_2.e();
    public g.h.b_2<Object> accountCreated = g.h.b_2.e();
    public g.h.b_2<Object> authRequested = g.h.b_2.e();
    public g.h.b_2<Object> forgotPasswordRequested = g.h.b_2.e();
    public g.h.b_2<Object> navigationRequested = g.h.b_2.e();

    private EditText email;
    private EditText password;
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
        email.setId(R.id.signInEmail);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        form.addView(email);
        password = new EditText(context);
        password.setId(R.id.signInPassword);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(password);
        error = new TextView(context);
        form.addView(error);
        Button signIn = new Button(context);
        signIn.setId(R.id.signInButton);
        signIn.setText("Sign in");
        signIn.setOnClickListener(view -> signIn());
        form.addView(signIn);
        Button forgot = new Button(context);
        forgot.setText("Forgot password?");
        forgot.setOnClickListener(view -> forgotPasswordRequested.a_(email.getText().toString().trim()));
        form.addView(forgot);
        Button signUp = new Button(context);
        signUp.setText("Create a profile");
        signUp.setOnClickListener(view -> signUpRequested.a_(true));
        form.addView(signUp);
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

    /** The entered email and password. */
    public Pair<String, String> getCredentials() {
        return new Pair<>(email == null ? "" : email.getText().toString().trim(),
                password == null ? "" : password.getText().toString());
    }

    public void showErrorMessage(String message) {
        if (error != null) {
            error.setText(message);
        }
    }

    private void signIn() {
        Pair<String, String> credentials = getCredentials();
        if (!Patterns.EMAIL_ADDRESS.matcher(credentials.first).matches()) {
            showErrorMessage("Enter a valid email address.");
            return;
        }
        if (credentials.second.isEmpty()) {
            showErrorMessage("Enter your password.");
            return;
        }
        showErrorMessage("");
        if (sessionController != null) {
            sessionController.setPendingCredentials(credentials.first, credentials.second);
        }
        if (progressIndicator != null) {
            progressIndicator.show(getActivity());
        }
        authRequested.a_(true);
    }
}
