package tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.es.CEdev.R;

/**
 * Builds a one-time coach mark: a layout shown over the screen next to a target view, dismissed
 * with a tap. Each tutorial is shown once per key; the listener or callback runs when the user
 * dismisses it, so tutorials can be chained.
 */
public class TutorialBuilder {

    /** Told when the user has dismissed the tutorial. */
    public interface Listener {
        void onComplete();
    }

    /** Told when the user has dismissed the tutorial. */
    public interface Callback {
        void onFinished();
    }

    private static final String PREFERENCES = "tutorials";

    private final Activity activity;
    private Listener listener;
    private Callback callback;
    private int layoutId;
    private int highlightId;
    private View target;
    private View anchor;
    private boolean skippable;
    private long delay;
    private long duration = 300;

    private TutorialBuilder(Activity activity) {
        this.activity = activity;
    }

    public static TutorialBuilder create(Activity activity) {
        return new TutorialBuilder(activity);
    }

    /** Same as {@link #create(Activity)}. */
    public static TutorialBuilder with(Activity activity) {
        return new TutorialBuilder(activity);
    }

    public TutorialBuilder setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public TutorialBuilder setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /** The layout of the coach mark. */
    public TutorialBuilder setLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /** The view the coach mark points at; it is shown just below it (or above, near the bottom). */
    public TutorialBuilder setTarget(View target) {
        this.target = target;
        return this;
    }

    /** A view to place the coach mark below when there is no target. */
    public TutorialBuilder setAnchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    /** The view of the coach-mark layout that is moved next to the target. */
    public TutorialBuilder setHighlight(int viewId) {
        this.highlightId = viewId;
        return this;
    }

    /** Shows a skip button that closes the tutorial without running the listener. */
    public TutorialBuilder enableSkip() {
        return setSkippable(true);
    }

    public TutorialBuilder setSkippable(boolean skippable) {
        this.skippable = skippable;
        return this;
    }

    /** Waits this many milliseconds before showing. */
    public TutorialBuilder setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    /** Length of the fade-in, in milliseconds. */
    public TutorialBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Kept for call chains that prepare before building; nothing to do here. */
    public TutorialBuilder prepare() {
        return this;
    }

    public Tutorial build() {
        return new Tutorial(this);
    }

    /** Whether the tutorial of this key has been shown before. */
    public static boolean wasShown(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** A built coach mark. */
    public static class Tutorial {

        private final TutorialBuilder builder;
        private boolean overlay;

        private Tutorial(TutorialBuilder builder) {
            this.builder = builder;
        }

        /** Dims the screen behind the coach mark. */
        public Tutorial enableOverlay() {
            overlay = true;
            return this;
        }

        /**
         * Shows the coach mark unless the tutorial of this key was shown before.
         */
        public void show(final String key) {
            final Activity activity = builder.activity;
            if (activity == null || builder.layoutId == 0 || wasShown(activity, key)) {
                return;
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        attach(activity, key);
                    }
                }
            }, builder.delay);
        }

        private void attach(Activity activity, final String key) {
            final ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            final FrameLayout frame = new FrameLayout(activity);
            frame.setClickable(true);
            if (overlay) {
                frame.setBackgroundColor(Color.argb(160, 0, 0, 0));
            }
            final View layout = LayoutInflater.from(activity).inflate(builder.layoutId, frame, false);
            frame.addView(layout);
            content.addView(frame, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            layout.post(new Runnable() {
                @Override
                public void run() {
                    position(content, layout);
                }
            });

            preferences(activity).edit().putBoolean(key, true).apply();

            View skip = layout.findViewById(R.id.tutorial_skip);
            if (skip != null) {
                skip.setVisibility(builder.skippable ? View.VISIBLE : View.GONE);
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        content.removeView(frame);
                    }
                });
            }
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    content.removeView(frame);
                    if (builder.listener != null) {
                        builder.listener.onComplete();
                    }
                    if (builder.callback != null) {
                        builder.callback.onFinished();
                    }
                }
            });

            frame.setAlpha(0f);
            frame.animate().alpha(1f).setDuration(builder.duration).start();
        }

        /** Moves the highlight (or the whole layout) just below the target or anchor. */
        private void position(ViewGroup content, View layout) {
            View pointAt = builder.target != null ? builder.target : builder.anchor;
            if (pointAt == null) {
                return;
            }
            final View moved = builder.highlightId != 0 && layout.findViewById(builder.highlightId) != null
                    ? layout.findViewById(builder.highlightId) : layout;
            int[] contentLocation = new int[2];
            int[] targetLocation = new int[2];
            content.getLocationInWindow(contentLocation);
            pointAt.getLocationInWindow(targetLocation);
            int top = targetLocation[1] - contentLocation[1];
            int below = top + pointAt.getHeight();
            // Near the bottom the coach mark goes above the target instead.
            if (below > content.getHeight() * 2 / 3) {
                moved.setTranslationY(Math.max(0, top - moved.getMeasuredHeight()));
            } else {
                moved.setTranslationY(below);
            }
        }
    }
}
