/*
 * Implements a swipe-to-reveal row: a ViewDragHelper lets the user drag the top child left,
 * clamped to the width of the child behind it, and settles it open or closed on release. The
 * target state is stored so that layout passes keep the same offset. Programmatic open and close
 * share one settle step, which is either animated through computeScroll or applied at once. A lock
 * flag disables capture, interception and drag handling, and forces the row closed.
 */
package com.es.CEdev.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A list row that slides left to reveal actions behind it. It holds two children: the first is
 * the action area (kept at the right edge, behind), the second the row's content (on top).
 */
public class SwipeRevealLayout extends ViewGroup {

    private View secondaryView;
    private View mainView;
    private ViewDragHelper dragHelper;
    private boolean lockDrag = false;
    /**
     * This is the target state, set before any animation ends; onLayout reads it so a re-layout
     * keeps the row where it was heading.
     */
    private boolean opened = false;

    public SwipeRevealLayout(Context context) {
        super(context);
        init();
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return !lockDrag && child == mainView;
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Keeps the row between fully open and closed: with a 200-pixel action area, a
                // drag to -250 stops at -200 and a drag to 30 stops at 0.
                return Math.max(-revealWidth(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return revealWidth();
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                // A fling or a drag past half of the action area settles open; anything else closes.
                boolean open = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > revealWidth() / 2);
                // With no velocity and a 200-pixel action area, a row released at -120 passes the
                // 100 threshold and opens; any rightward fling closes.
                settle(open, true);
            }
        });
    }

    /** Stops (true) or allows (false) swiping the row open. */
    public void setSetLockDrag(boolean lock) {
        lockDrag = lock;
        if (lock) {
            // Locking also snaps an open row shut without animation.
            close(false);
        }
    }

    /** Reveals the action area. */
    public void open(boolean animation) {
        settle(true, animation);
    }

    /** Covers the action area again. */
    public void close(boolean animation) {
        settle(false, animation);
    }

    /** Same as {@link #close(boolean)}. */
    public void o(boolean animation) {
        close(animation);
    }

    private int revealWidth() {
        // This is zero when there is only one child, which clamps every drag to 0 so the row
        // cannot open.
        return secondaryView == null ? 0 : secondaryView.getMeasuredWidth();
    }

    private void settle(boolean open, boolean animation) {
        // The state is recorded before the null check so that a later layout still applies it.
        opened = open;
        if (mainView == null) {
            return;
        }
        int left = open ? -revealWidth() : 0;
        if (animation) {
            // A true result means motion is pending; computeScroll then keeps the settle running
            // frame by frame.
            if (dragHelper.smoothSlideViewTo(mainView, left, mainView.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // Stops any settle in progress so that it cannot move the view away from the jump
            // target.
            dragHelper.abort();
            mainView.offsetLeftAndRight(left - mainView.getLeft());
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() >= 2) {
            secondaryView = getChildAt(0);
            mainView = getChildAt(1);
        } else if (getChildCount() == 1) {
            mainView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (secondaryView != null) {
            // Pins the action area to the right edge, where the row reveals it as it slides left.
            secondaryView.layout(width - secondaryView.getMeasuredWidth(), 0, width,
                    secondaryView.getMeasuredHeight());
        }
        if (mainView != null) {
            int left = opened ? -revealWidth() : 0;
            mainView.layout(left, 0, left + width, mainView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !lockDrag && dragHelper.shouldInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Consuming every event keeps the rest of the gesture coming to the drag helper.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
