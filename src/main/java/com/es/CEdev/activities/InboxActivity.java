package com.es.CEdev.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import app.contractor.web.AppUtils;
import com.urbanairship.messagecenter.e_2;

public class InboxActivity extends BaseActivity {

    private Toolbar toolbar;
    private e_2 messageCenterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        toolbar = (Toolbar) this.findViewById(getToolbarId());
        setupToolbar(toolbar);
        setToolbarTitle(getResources().getString(R.string.message_center_title));
        setSearchVisible(true);
        showHomeUp = true;
        // Created once here and reused on every resume.
        messageCenterFragment = new e_2();
    }

    @Override
    protected int getToolbarId() {
        return R.id.default_toolbar;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackEvent(this,"message center");
        // This runs on every onResume rather than once. Each return to the screen tracks the event
        // again and attaches the same messageCenterFragment to frame_body under "message_center".
        getSupportFragmentManager().a().b(R.id.frame_body, messageCenterFragment, "message_center").c();
    }

    @Override
    public void onFlagChanged(Boolean flag) {

    }
}
