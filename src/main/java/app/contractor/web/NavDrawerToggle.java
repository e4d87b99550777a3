/*
 * Swaps the toggle's drawer arrow for a subclass that paints the usual arrow and then a filled
 * circle with short text over its top right corner. The drawable is made once in the constructor
 * and kept for the toggle's life; the public setters only forward to it, and it redraws itself
 * when a setting changes. The badge starts hidden, so nothing shows until setBadgeVisible(true) is
 * called.
 */
package app.contractor.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer toggle whose hamburger icon can carry a small badge, e.g. the unread message count.
 */
public class NavDrawerToggle extends ActionBarDrawerToggle {

    private final BadgeDrawerArrowDrawable badgeDrawable;

    public NavDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                           int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        // DrawerArrowDrawable reads its colour and sizes from the given context's theme, so the
        // toolbar's context is preferred; the activity is used when toolbar is null.
        Context themedContext = toolbar != null ? toolbar.getContext() : activity;
        badgeDrawable = new BadgeDrawerArrowDrawable(themedContext);
        // Installs the badge drawable in place of the toggle's own arrow drawable.
        setDrawerArrowDrawable(badgeDrawable);
    }

    public void setBadgeVisible(boolean visible) {
        badgeDrawable.setBadgeEnabled(visible);
    }

    public void setBadgeColor(int color) {
        badgeDrawable.setBadgeColor(color);
    }

    /**
     * The text drawn in the badge; longer than two characters is shortened to "99+".
     */
    public void setBadgeText(String text) {
        badgeDrawable.setBadgeText(text);
    }

    /**
     * The drawer arrow with a badge circle in its top-right corner.
     */
    private static class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {

        private static final float SIZE_FACTOR = .35f;

        private final Paint backgroundPaint;
        private final Paint textPaint;
        private final Rect textBounds = new Rect();
        /**
         * Hidden by default; setBadgeEnabled only redraws when the value actually changes.
         */
        private boolean enabled = false;
        private String text = "";

        BadgeDrawerArrowDrawable(Context context) {
            super(context);
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(Color.RED);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        void setBadgeEnabled(boolean enabled) {
            if (this.enabled != enabled) {
                this.enabled = enabled;
                invalidateSelf();
            }
        }

        void setBadgeColor(int color) {
            backgroundPaint.setColor(color);
            invalidateSelf();
        }

        void setBadgeText(String text) {
            String value = text == null ? "" : text;
            // Any text over two characters becomes "99+": "7" and "42" stay as they are, "100" or
            // "abc" becomes "99+". Null counts as empty, which draws the circle with no text.
            this.text = value.length() > 2 ? "99+" : value;
            invalidateSelf();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // The arrow is painted first so the badge lands on top of it.
            super.draw(canvas);
            if (!enabled) {
                return;
            }
            Rect bounds = getBounds();
            // size is the circle's radius, 35% of the width; at width 24 the radius is 8.4,
            // centred 8.4 in from the right and top edges, so the circle touches both.
            float size = bounds.width() * SIZE_FACTOR;
            float x = bounds.right - size;
            float y = bounds.top + size;
            canvas.drawCircle(x, y, size, backgroundPaint);
            if (!text.isEmpty()) {
                // Three characters get 0.9 times the radius so they fit; one or two get 1.4 times
                // (7.56 or 11.76 at radius 8.4).
                textPaint.setTextSize(size * (text.length() > 2 ? 0.9f : 1.4f));
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
                // Text is centred horizontally by the paint's alignment; adding half the measured
                // glyph height to the centre y lowers the baseline so the glyphs sit about
                // mid-circle.
                canvas.drawText(text, x, y + textBounds.height() / 2f, textPaint);
            }
        }
    }
}
