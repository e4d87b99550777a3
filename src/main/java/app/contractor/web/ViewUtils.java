/*
 * Builds click listeners for home, share and start actions, sets up billboard views, and runs a
 * countdown shown in four text views. updateCountdown parses the end date and takes "now" from a
 * stored preview date or the clock. It passes the remaining milliseconds to startCountdown, which
 * splits them into days, hours, minutes and seconds on each tick. The running timer is kept as the
 * days view's tag, so a later call can find it.
 */
package app.contractor.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import billboard.BillboardHelper;
import billboard.BillboardListener;
import app.locator.ServiceLocator;
import logging.Logger;
import ui.AppNavigator;
import resources.StringIds;
import preferences.AppPreferences;
import utils.ShareTextBuilder;

public class ViewUtils {

    public static String getFormattedString(String name, Context context) {
        return context.getResources().getString(StringIds.name_format, name);
    }

    /**
     * The listener captures the context, which therefore stays reachable for as long as a view
     * holds the listener.
     */
    public static View.OnClickListener createHomeClickListener(final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHomeScreen(context);
            }
        };
    }

    public static View.OnClickListener createStartActivityListener(final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = ServiceLocator.get(AppNavigator.class).homePageIntent(context);
                context.startActivity(startIntent);
            }
        };
    }

    /**
     * Pads to two digits and clamps negatives to zero: 7 becomes "07", -3 becomes "00", and 125
     * stays "125".
     */
    private static String padTwoDigits(long n) {
        if (n < 0)
            n = 0;

        String prefix = "";
        if (n < 10)
            prefix = "0";

        return prefix + n;
    }

    public static View.OnClickListener createShareListener(final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text is built at click time, so it reflects the state at that moment;
                // the chooser gets an empty title.
                String flyersMessage = ShareTextBuilder.build(context);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(StringIds.share_subject));
                sendIntent.putExtra(Intent.EXTRA_TEXT, flyersMessage);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "");
                context.startActivity(shareIntent);
            }
        };
    }

    public static void openHomeScreen(Context context) {
        context.startActivity(ServiceLocator.get(AppNavigator.class).homePageIntent(context));
    }

    /**
     * Restores the billboard's saved state before sizing and styling it. The listener receives its
     * font and logger before attach is called.
     */
    public static void setupView(Activity activity, Bundle savedInstanceState, BillboardHelper billboardHelper, BillboardListener impressionSetter, int width, int height, int index) {
        billboardHelper.restoreState(savedInstanceState);
        billboardHelper.setDimensions(width, height);
        billboardHelper.setStyle(activity, index);
        impressionSetter.setTypeface(FontLoader.getRegularFont(activity));
        impressionSetter.setLogger(ServiceLocator.get(Logger.class));
        impressionSetter.attach(activity);
    }

    /**
     * Returns without effect on a null or blank end date, and logs parse failures instead of
     * throwing. For example, an end moment 1 day and 90 s after now gives a diff of 86,490,000 ms.
     */
    public static void updateCountdown(String endDate, String tag, Context context,
                                       TextView daysTextView, TextView hrsTextView,
                                       TextView minTextView, TextView secTextView, Logger logger) {

        if (endDate == null) return;

        // The end date has no time part, so it parses as midnight at the start of that day in the
        // default time zone.
        SimpleDateFormat saleDateFormat = new SimpleDateFormat("yyyy-MM-dd", AppUtils.getLocale2(context));
        // The quoted 'Z' is a literal, so the preview timestamp is read in the device's default
        // time zone, not as UTC.
        SimpleDateFormat previewDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", AppUtils.getLocale2(context));

        if (!endDate.trim().equalsIgnoreCase("")) {
            Date future;
            try {
                future = saleDateFormat.parse(endDate);

                // A stored preview date replaces the current time
                Date now;
                // Any non-empty stored preview date takes precedence over the clock. If it fails
                // to parse, the catch below ends the method and no countdown starts.
                final String previewDate = ServiceLocator.get(AppPreferences.class).getShowPreviewDate(context);
                if (previewDate != null && !previewDate.isEmpty()) {
                    now = previewDateFormat.parse(previewDate);
                } else {
                    now = new Date();
                }

                // A past end date gives a negative diff. startCountdown then only cancels any
                // earlier timer and leaves the views' text as it was.
                long diff = future.getTime() - now.getTime();
                startCountdown(diff, daysTextView, hrsTextView, minTextView, secTextView);
            } catch (ParseException e) {
                logger.log(tag, 'e', e.toString());
            } catch (Exception e) {
                logger.log(tag, 'e', e.toString());
            }
        }
    }

    /**
     * Share mode also relabels the button; otherwise the button keeps its text and opens the home
     * page.
     */
    public static void bindButton(Button button, Activity activity, boolean canShare) {
        if (canShare) {
            button.setText(activity.getResources().getString(StringIds.share_button_label));
            button.setOnClickListener(createShareListener(activity));
        } else {
            button.setOnClickListener(createStartActivityListener(activity));
        }
    }

    private static void startCountdown(long duration, final TextView daysTextView, final TextView hrsTextView,
                                       final TextView minTextView, final TextView secTextView) {

        // A timer started earlier for these views (kept as the days view's tag) is cancelled, so a
        // rebind leaves at most one timer writing them.
        if (daysTextView.getTag() instanceof CountDownTimer) ((CountDownTimer) daysTextView.getTag()).cancel();
        // A duration of one second or less starts no timer, so the views keep whatever text they
        // already had.
        if (duration > 1000) {
            // Ticks every 1000 ms until the duration runs out. onFinish does nothing, so the last
            // tick's values stay on screen.
            daysTextView.setTag(new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    long days = Utility.toDays(millisUntilFinished);
                    long daysInMilli = Utility.daysToMillis(days);
                    String daysStr = padTwoDigits(days);
                    daysTextView.setText(daysStr);

                    // Each unit's share in milliseconds is subtracted before the next smaller unit
                    // is computed, so hours, minutes and seconds are remainders, not totals.
                    millisUntilFinished -= daysInMilli;
                    long hrs = Utility.toHours(millisUntilFinished);
                    long hrsInMilli = Utility.hoursToMillis(hrs);
                    String hrsStr = padTwoDigits(hrs);
                    hrsTextView.setText(hrsStr);

                    millisUntilFinished -= hrsInMilli;
                    long min = Utility.toMinutes(millisUntilFinished);
                    long minInMilli = Utility.minutesToMillis(min);
                    String minStr = padTwoDigits(min);
                    minTextView.setText(minStr);

                    millisUntilFinished -= minInMilli;
                    long sec = Utility.toSeconds(millisUntilFinished);
                    String secStr = padTwoDigits(sec);
                    secTextView.setText(secStr);
                }

                @Override
                public void onFinish() {
                }
            }.start());
        }
    }
}
