/*
 * Shows the message center list in frame_body under the default toolbar. The fragment is created
 * once in onCreate. Every onResume records a "message center" tracking event and puts that same
 * instance into frame_body with a replace under the tag "message_center". The replace goes through
 * the support fragment manager.
 */
package com.selveno.presentation.activity;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;

import com.es.CE.R;
import com.es.CEdev.base.BaseActivity;
import app.contractor.web.AppUtils;
import com.selveno.presentation.coreFragments.CustomMessageCenterFragment;

public class InboxActivity extends BaseActivity {

    private Toolbar toolbar;
    private CustomMessageCenterFragment messageCenterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        toolbar = (Toolbar) this.findViewById(getToolbarId());
        setupToolbar(toolbar);
        setToolbarTitle(getResources().getString(R.string.message_center_title));
        setSearchVisible(true);
        showHomeUp = true;
        messageCenterFragment = new CustomMessageCenterFragment();
    }

    @Override
    protected int getToolbarId() {
        return R.id.default_toolbar;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackEvent(this,"message center");
        // This runs on every resume, not only the first. Replace swaps whatever is in frame_body
        // for the same instance, and commit schedules the change rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_body, messageCenterFragment, "message_center").commit();
    }

    @Override
    public void onFlagChanged(Boolean flag) {

    }
}
