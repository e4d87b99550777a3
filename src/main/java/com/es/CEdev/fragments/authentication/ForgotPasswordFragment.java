/*
 * Both buttons first pass the trimmed email through validEmail, which shows the invalid-email text
 * and returns null on failure, so a bad address sends and emits nothing. The reset button
 * subscribes to sessionController.requestPasswordReset. On success it emits a formatted string
 * resource holding the address; on error, sessionController.refusal turns the error into text for
 * the error view. The code button skips the request and emits a Pair of the address and a null
 * second value.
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
import com.es.CEdev.managers.SessionHandler;

/**
 * Forgotten password page: the user's email (prefilled from "signInEmail"). Asking for a reset
 * sends the request to the sign-in service, which mails a reset code, and emits the message for
 * the reset page on resetRequested (a refusal shows here); a user who already has a code goes on
 * through confirmationRequested (with the email).
 */
public class ForgotPasswordFragment extends BaseFragment {

    public rx.subjects.PublishSubject<Object> resetRequested = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Object> confirmationRequested = rx.subjects.PublishSubject.create();

    /**
     * Set from outside before a reset click, which calls it without a null check.
     */
    public SessionHandler sessionController;

    private EditText email;
    private TextView error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        email = page.findViewById(R.id.forgotPasswordEmail);
        // The arguments are read only when the view is made; a missing signInEmail leaves the
        // field empty.
        if (getArguments() != null) {
            email.setText(getArguments().getString("signInEmail", ""));
        }
        error = page.findViewById(R.id.forgotPasswordError);
        page.findViewById(R.id.forgotPasswordResetButton).setOnClickListener(view -> {
            String address = validEmail();
            if (address != null) {
                // Each click subscribes anew, so repeated clicks send repeated requests.
                sessionController.requestPasswordReset(address).subscribe(
                        () -> resetRequested.onNext(getString(R.string.forgot_password_code_sent, address)),
                        refused -> error.setText(sessionController.refusal(refused)));
            }
        });
        page.findViewById(R.id.forgotPasswordCodeButton).setOnClickListener(view -> {
            String address = validEmail();
            if (address != null) {
                // The second value is left null because no code is entered on this page.
                confirmationRequested.onNext(new Pair<String, String>(address, null));
            }
        });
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

    private String validEmail() {
        String address = email.getText().toString().trim();
        // Checked against Android's built-in email pattern after trimming; a passing address also
        // clears any earlier error.
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            error.setText(R.string.sign_in_invalid_email);
            return null;
        }
        error.setText("");
        return address;
    }
}
