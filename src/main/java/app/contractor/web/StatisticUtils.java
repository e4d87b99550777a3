package app.contractor.web;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.text.NumberFormat;

import analytics.Analytics;
import com.es.CEdev.R;

/**
 * Binds the text module cards and the daily giveaway statistics card: titles, texts, points and
 * the action and share buttons.
 */
public final class StatisticUtils {

    private StatisticUtils() {
    }

    // region Text module

    /** Styles a card title: bold. */
    public static void applyTitleStyle(Activity activity, TextView view) {
        view.setTypeface(FontLoader.getBoldFont(activity));
    }

    /**
     * Fills title, body and footer (HTML allowed); a view whose text is empty is hidden. The price
     * view has no value on these cards and is hidden.
     */
    public static void setTextValues(Activity activity, TextView titleView, TextView bodyView, TextView footerView,
                                     TextView priceView, String title, String body, String footer) {
        setOrHide(titleView, title);
        setOrHide(bodyView, body);
        setOrHide(footerView, footer);
        if (priceView != null) {
            priceView.setVisibility(View.GONE);
        }
    }

    /** Styles the card's button: filled in the accent colour when primary, outlined otherwise. */
    public static void setupActionButton(Activity activity, Context context, Typeface typeface, Button button,
                                         boolean primary) {
        if (button == null) {
            return;
        }
        button.setTypeface(typeface);
        int accent = Utility.getColorCompat(context, R.color.contractor_color_accent);
        if (primary) {
            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(accent));
            button.setTextColor(Color.WHITE);
        } else {
            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(Color.TRANSPARENT));
            button.setTextColor(accent);
        }
    }

    // endregion

    // region Giveaway statistics

    /** The card's header. */
    public static void bindHeader(Context context, TextView view) {
        view.setText(context.getString(R.string.daily_giveaway_title));
    }

    /**
     * The points of the week, the bonus points and the grand-prize points, and in the last view
     * their sum; a missing value counts as 0.
     */
    public static void bindPoints(Context context, TextView weekView, TextView bonusView, TextView grandPrizeView,
                                  TextView sumView, Integer weeksPoints, Integer bonusPoints, Integer grandPrizePoints) {
        int week = weeksPoints == null ? 0 : weeksPoints;
        int bonus = bonusPoints == null ? 0 : bonusPoints;
        int grand = grandPrizePoints == null ? 0 : grandPrizePoints;
        NumberFormat format = NumberFormat.getIntegerInstance(Utility.resolveLocale(context));
        weekView.setText(format.format(week));
        bonusView.setText(format.format(bonus));
        grandPrizeView.setText(format.format(grand));
        sumView.setText(format.format((long) week + bonus + grand));
    }

    /**
     * The share button: sharing the giveaway earns a bonus entry, so once that bonus is earned the
     * button is disabled.
     */
    public static void bindShareButton(Activity activity, Context context, Typeface typeface, Button button,
                                       boolean bonusEarned) {
        button.setTypeface(typeface);
        button.setText(context.getString(R.string.share_button_label));
        button.setEnabled(!bonusEarned);
        button.setAlpha(bonusEarned ? 0.5f : 1f);
        button.setOnClickListener(bonusEarned ? null : view -> {
            Analytics.logEvent("Giveaway Share");
            Utility.shareText(context.getString(R.string.daily_giveaway_title), activity);
        });
    }

    // endregion

    private static void setOrHide(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (text == null || text.trim().isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            Utility.setHtmlText(view, text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
