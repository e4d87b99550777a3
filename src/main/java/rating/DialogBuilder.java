package rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

import com.es.CEdev.R;

/**
 * The "rate this app" prompt: five stars; a rating at the minimum or above opens the app's store
 * page to rate it there, a lower one goes to the rating listener (the caller's feedback), or
 * without one to an email to the feedback address. Putting the prompt off, or answering it, keeps
 * it away for the period given to {@link #show(int)}.
 */
public class DialogBuilder {

    private static final String PREFERENCES = "ratingPrompt";
    private static final String KEY_LAST_SHOWN = "last_shown";
    private static final String KEY_RATED = "rated";
    private static final int STARS = 5;

    private final Activity activity;
    private final String feedbackEmail;
    private String title;
    private String message;
    private boolean cancelable = true;
    private int minStars = 1;
    private RatingListener ratingListener;
    private DismissListener dismissListener;

    public DialogBuilder(Activity activity, String feedbackEmail) {
        this.activity = activity;
        this.feedbackEmail = feedbackEmail;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** The lowest rating that goes to the store; lower ones go to the listener or feedback email. */
    public DialogBuilder setMinStars(int minStars) {
        this.minStars = minStars;
        return this;
    }

    public DialogBuilder setOnRatingListener(RatingListener listener) {
        this.ratingListener = listener;
        return this;
    }

    public DialogBuilder setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    /**
     * Shows the prompt unless the user already rated the app or saw the prompt less than the given
     * number of days ago.
     */
    public void show(int days) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long lastShown = prefs.getLong(KEY_LAST_SHOWN, 0L);
        if (prefs.getBoolean(KEY_RATED, false) || (lastShown > 0 && now - lastShown < TimeUnit.DAYS.toMillis(days))) {
            return;
        }
        prefs.edit().putLong(KEY_LAST_SHOWN, now).apply();

        final RatingBar stars = new RatingBar(activity);
        stars.setId(R.id.rating_stars);
        stars.setNumStars(STARS);
        stars.setStepSize(1f);
        LinearLayout container = new LinearLayout(activity);
        container.setGravity(android.view.Gravity.CENTER);
        container.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(container)
                .setCancelable(cancelable)
                .setNegativeButton(R.string.LATER, (d, which) -> {
                    if (dismissListener != null) {
                        dismissListener.onDismissed((int) TimeUnit.DAYS.toHours(days));
                    }
                })
                .create();
        stars.setOnRatingBarChangeListener((bar, value, fromUser) -> {
            if (!fromUser || value < 1) {
                return;
            }
            prefs.edit().putBoolean(KEY_RATED, true).apply();
            dialog.dismiss();
            int rating = Math.round(value);
            if (rating >= minStars) {
                openStore();
            } else if (ratingListener != null) {
                ratingListener.onRated(rating);
            } else {
                sendFeedback(rating);
            }
        });
        dialog.show();
    }

    private void openStore() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException noStore) {
            // Without a store app the rating is only kept as answered.
        }
    }

    private void sendFeedback(int rating) {
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
        email.putExtra(Intent.EXTRA_SUBJECT, title == null ? "" : title + " (" + rating + "/" + STARS + ")");
        try {
            activity.startActivity(email);
        } catch (ActivityNotFoundException noMailApp) {
            // Without a mail app the low rating is only kept as answered.
        }
    }
}
