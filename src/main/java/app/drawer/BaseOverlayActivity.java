package app.drawer;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that can cover its content with a full-screen, touch-blocking progress overlay.
 */
public class BaseOverlayActivity extends AppCompatActivity {

    private FrameLayout overlayView;

    /**
     * Shows or hides the overlay. Safe to call from any thread.
     *
     * @param visible whether the overlay covers the screen
     */
    public void setOverlayVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    ensureOverlay();
                    overlayView.setVisibility(View.VISIBLE);
                    overlayView.bringToFront();
                } else if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void ensureOverlay() {
        if (overlayView != null) {
            return;
        }
        ViewGroup content = findViewById(android.R.id.content);
        overlayView = new FrameLayout(this);
        overlayView.setBackgroundColor(0x66000000);
        // Consumes touches so the screen below cannot be used while waiting.
        overlayView.setClickable(true);
        overlayView.setFocusable(true);
        ProgressBar progressBar = new ProgressBar(this);
        overlayView.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        content.addView(overlayView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
