package com.es.CEdev.fragments.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.es.CEdev.base.BaseFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.managers.SessionHandler;
import com.es.CEdev.utils.AppConfig;

/**
 * Password reset page. Passwords are reset on the account website, which this page opens; with
 * showTopMessage the "resetPasswordTopMessage" argument is shown above. Going back to sign-in
 * clears the session's old credentials and emits "signIn" on navigationRequested.
 */
public class ResetPasswordFragment extends BaseFragment {

    private static final String RESET_PATH = "/customer/account/forgotpassword/";

    public SessionHandler sessionController;
    public g.h.b_2<Object> navigationRequested = g.h.b_2.e();
    /** Show the "resetPasswordTopMessage" argument above the page. */
    public boolean showTopMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        page.setPadding(padding, padding, padding, padding);
        if (showTopMessage && getArguments() != null) {
            TextView top = new TextView(context);
            top.setText(getArguments().getString("resetPasswordTopMessage", ""));
            page.addView(top);
        }
        TextView info = new TextView(context);
        info.setText("Choose your new password on the account website, then sign in with it.");
        page.addView(info);
        Button open = new Button(context);
        open.setText("Open the account website");
        open.setOnClickListener(view -> {
            Intent intent = new Intent().setClassName(context, "com.selveno.presentation.activity.WebViewActivity");
            intent.putExtra("urlString", AppConfig.storeUrl + RESET_PATH);
            intent.putExtra("source", "reset password");
            startActivity(intent);
        });
        page.addView(open);
        Button signIn = new Button(context);
        signIn.setText("Back to sign in");
        signIn.setOnClickListener(view -> {
            if (sessionController != null) {
                sessionController.clearSession();
            }
            navigationRequested.a_("signIn");
        });
        page.addView(signIn);
        scroll.addView(page);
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
}
