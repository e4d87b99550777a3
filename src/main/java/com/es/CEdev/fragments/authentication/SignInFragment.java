/*
 * signIn checks the values from getCredentials, then hands them to sessionController as pending
 * credentials, shows progressIndicator on the activity and emits true on authRequested, in that
 * order. Because of that order, a subscriber to authRequested finds the credentials already set.
 * Errors show through showErrorMessage, which callers outside can also use. Both showErrorMessage
 * and getCredentials can be called before the views exist. The forgot-password button emits the
 * trimmed email as typed, without checking it, and the create-profile button emits true.
 */
package com.es.CEdev.fragments.authentication;

import android.os.Bundle;
import androidx.core.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

    /**
     * Either may stay null; signIn skips whichever is missing.
     */
    public SessionHandler sessionController;
    public ProgressIndicator progressIndicator;

    public rx.subjects.PublishSubject<Object> signUpRequested = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Object> confirmationRequested = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Object> accountCreated = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Object> authRequested = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Object> forgotPasswordRequested = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Object> navigationRequested = rx.subjects.PublishSubject.create();

    private EditText email;
    private EditText password;
    private TextView error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_sign_in, container, false);
        email = page.findViewById(R.id.signInEmail);
        password = page.findViewById(R.id.signInPassword);
        error = page.findViewById(R.id.signInError);
        page.findViewById(R.id.signInButton).setOnClickListener(view -> signIn());
        // The email is sent unchecked and may be empty.
        page.findViewById(R.id.forgotPasswordButton).setOnClickListener(view -> forgotPasswordRequested.onNext(email.getText().toString().trim()));
        page.findViewById(R.id.createProfileButton).setOnClickListener(view -> signUpRequested.onNext(true));
        return page;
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
        // Before onCreateView both values are empty strings; the email is trimmed, while the
        // password is kept as typed so spaces count.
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
        // Uses Android's email pattern; an empty email, as from getCredentials before the views
        // exist, fails here.
        if (!Patterns.EMAIL_ADDRESS.matcher(credentials.first).matches()) {
            showErrorMessage(getString(R.string.sign_in_invalid_email));
            return;
        }
        // Only emptiness is checked, so any non-empty password passes, even a single space.
        if (credentials.second.isEmpty()) {
            showErrorMessage(getString(R.string.sign_in_password_required));
            return;
        }
        // Clears an earlier error before the new attempt.
        showErrorMessage("");
        if (sessionController != null) {
            sessionController.setPendingCredentials(credentials.first, credentials.second);
        }
        if (progressIndicator != null) {
            progressIndicator.show(getActivity());
        }
        authRequested.onNext(true);
    }
}
