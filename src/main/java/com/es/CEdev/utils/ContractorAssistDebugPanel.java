package com.es.CEdev.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.CEdev.coreFragments.ContractorAssistDebugFragment;

import api.ValidationListener;

/**
 * Screen of the debug panel, opened from the drawer's debug item. It shows
 * ContractorAssistDebugFragment full screen and answers the fragment's host callbacks.
 */
public class ContractorAssistDebugPanel extends AppCompatActivity implements ValidationListener {

    private static final String FRAGMENT_TAG = "ContractorAssistDebugFragment";

    private String visibleFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(container.getId(), new ContractorAssistDebugFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onSuccess(String result) {
        if (result != null && !result.isEmpty()) {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(String error) {
        if (error != null && !error.isEmpty()) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by the debug fragment when it pauses.
     */
    public void onFragmentPaused(String tag) {
        if (tag != null && tag.equals(visibleFragmentTag)) {
            visibleFragmentTag = null;
        }
    }

    /**
     * Called by the debug fragment when it resumes.
     */
    public void onFragmentResumed(String tag) {
        visibleFragmentTag = tag;
    }
}
