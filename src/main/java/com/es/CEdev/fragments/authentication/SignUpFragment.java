/*
 * Validates a sign-up form and hands a valid email and password to the session before announcing
 * success. onCreateView binds the four views and wires the two buttons. create() checks three
 * things in order: the trimmed email against the platform email pattern, a password length of at
 * least 8, and that both password fields match. It stops at the first failure and shows a message
 * in the error view. Each subject emits only true, so subscribers react to the event alone.
 * sessionController is set from outside; when it is null the entry is not stored, but
 * accountCreated still fires.
 */
package com.es.CEdev.fragments.authentication;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.es.CEdev.R;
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

    /**
     * These are PublishSubjects, so a subscriber sees only emissions made after it subscribes.
     * Hosts must subscribe before the user can press a button.
     */
    public rx.subjects.PublishSubject<Object> signInRequested = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Object> clearRequested = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Object> accountCreated = rx.subjects.PublishSubject.create();

    private EditText email;
    private EditText password;
    private EditText repeat;
    private TextView error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_sign_up, container, false);
        email = page.findViewById(R.id.signUpEmail);
        password = page.findViewById(R.id.signUpPassword);
        repeat = page.findViewById(R.id.signUpRepeatPassword);
        error = page.findViewById(R.id.signUpError);
        page.findViewById(R.id.signUpButton).setOnClickListener(view -> create());
        page.findViewById(R.id.signUpSignInButton).setOnClickListener(view -> signInRequested.onNext(true));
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
        // This fires on every pause, not only when the user leaves the page for good, so it also
        // fires when the screen goes to the background.
        clearRequested.onNext(true);
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(getTag());
        }
    }

    /** Shows why the sign-in service refused the sign-up. */
    public void showErrorMessage(String message) {
        error.setText(message);
    }

    private void create() {
        // Only the email is trimmed. The password is compared exactly as typed, so leading or
        // trailing spaces count toward the 8 characters.
        String address = email.getText().toString().trim();
        String secret = password.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            error.setText(R.string.sign_in_invalid_email);
            return;
        }
        if (secret.length() < 8) {
            error.setText(R.string.sign_up_password_too_short);
            return;
        }
        if (!secret.equals(repeat.getText().toString())) {
            error.setText(R.string.sign_up_passwords_differ);
            return;
        }
        // Clears any message left by an earlier failed attempt.
        error.setText("");
        if (sessionController != null) {
            sessionController.signUpEmail = address;
            sessionController.setPendingCredentials(address, secret);
        }
        accountCreated.onNext(true);
    }
}
