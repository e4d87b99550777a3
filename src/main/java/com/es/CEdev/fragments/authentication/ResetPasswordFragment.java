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
import com.es.CEdev.managers.SessionHandler;

/**
 * Password reset page: the mailed reset code (prefilled from a reset link's
 * "sent_verification_code") and the new password, sent to the sign-in service; with
 * showTopMessage the "resetPasswordTopMessage" argument is shown above. Once the service takes
 * them, or on going back, the session's old credentials are cleared and "signIn" is emitted on
 * navigationRequested. A refusal shows here.
 */
public class ResetPasswordFragment extends BaseFragment {

    public SessionHandler sessionController;
    public rx.subjects.PublishSubject<Object> navigationRequested = rx.subjects.PublishSubject.create();
    /** Show the "resetPasswordTopMessage" argument above the page. */
    public boolean showTopMessage;

    private EditText code;
    private EditText password;
    private TextView error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_reset_password, container, false);
        if (showTopMessage && getArguments() != null) {
            TextView top = page.findViewById(R.id.resetPasswordTopMessage);
            top.setText(getArguments().getString("resetPasswordTopMessage", ""));
            top.setVisibility(View.VISIBLE);
        }
        code = page.findViewById(R.id.resetPasswordCode);
        String sent = getActivity().getIntent().getStringExtra("sent_verification_code");
        if (sent != null) {
            code.setText(sent);
        }
        password = page.findViewById(R.id.resetPasswordNew);
        error = page.findViewById(R.id.resetPasswordError);
        page.findViewById(R.id.resetPasswordButton).setOnClickListener(view -> reset());
        page.findViewById(R.id.resetPasswordSignInButton).setOnClickListener(view -> signIn());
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

    /** Sends the code and the new password; once the service takes them, back to sign-in. */
    private void reset() {
        if (code.getText().toString().trim().isEmpty()) {
            error.setText(R.string.reset_password_code_required);
            return;
        }
        if (password.getText().length() < 8) {
            error.setText(R.string.sign_up_password_too_short);
            return;
        }
        error.setText("");
        sessionController.resetPassword(code.getText().toString().trim(), password.getText().toString())
                .subscribe(this::signIn, refused -> error.setText(sessionController.refusal(refused)));
    }

    private void signIn() {
        if (sessionController != null) {
            sessionController.clearSession();
        }
        navigationRequested.onNext("signIn");
    }
}
