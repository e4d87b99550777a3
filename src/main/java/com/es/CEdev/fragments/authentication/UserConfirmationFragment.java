package com.es.CEdev.fragments.authentication;

import android.os.Bundle;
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
 * Profile confirmation page: the code sent by email (prefilled from a confirmation link's
 * "sent_verification_code"). A code the sign-in service takes is emitted on confirmed and, when
 * credentials are known (the pair given, or the session's pending sign-up), signs in
 * (authRequested); navigationRequested ("signIn") returns to sign-in. A refused code shows here.
 */
public class UserConfirmationFragment extends BaseFragment {

    public SessionHandler sessionController;
    public ProgressIndicator progressIndicator;
    /** Email and password of the new profile (a Pair with first and second), or null. */
    public Object credentials;

    public rx.subjects.PublishSubject<Object> confirmed = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Object> navigationRequested = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Object> authRequested = rx.subjects.PublishSubject.create();

    private EditText code;
    private TextView error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_user_confirmation, container, false);
        code = page.findViewById(R.id.confirmationCode);
        String sent = getActivity().getIntent().getStringExtra("sent_verification_code");
        if (sent != null) {
            code.setText(sent);
        }
        error = page.findViewById(R.id.confirmationError);
        page.findViewById(R.id.confirmButton).setOnClickListener(view -> confirm());
        page.findViewById(R.id.confirmationSignInButton).setOnClickListener(view -> navigationRequested.onNext("signIn"));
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

    private void confirm() {
        String value = code.getText().toString().trim();
        if (value.isEmpty()) {
            error.setText(R.string.profile_confirm_code_required);
            return;
        }
        error.setText("");
        sessionController.confirmSignUp(value).subscribe(() -> signIn(value), refused -> error.setText(sessionController.refusal(refused)));
    }

    /** The code was taken: signs in with the new profile's credentials, else returns to sign-in. */
    private void signIn(String value) {
        confirmed.onNext(value);
        String[] pair = credentialsText();
        if (pair != null) {
            sessionController.setPendingCredentials(pair[0], pair[1]);
        }
        if (sessionController.hasPendingCredentials()) {
            if (progressIndicator != null) {
                progressIndicator.show(getActivity());
            }
            authRequested.onNext(true);
        } else {
            navigationRequested.onNext("signIn");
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
