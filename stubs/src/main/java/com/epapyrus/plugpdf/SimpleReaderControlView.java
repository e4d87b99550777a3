// Stand-in for the PlugPDF SDK (com.epapyrus.plugpdf), which no package registry serves.
package com.epapyrus.plugpdf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay.PageDisplayMode;
import com.epapyrus.plugpdf.core.viewer.ReaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * The control bar laid over a {@link ReaderView}: a top bar with the thumbnail-mode and edit
 * buttons and the page number. Views declared inside this view in a layout are placed in the top
 * bar, before its end space.
 */
public class SimpleReaderControlView extends RelativeLayout {

    /** The top bar. */
    public RelativeLayout rlTopBarLayout;
    /** Shows "page / pages". */
    public TextView mPageNumberView;
    /** Switches between thumbnail mode and horizontal mode. */
    public ImageButton mPageThumbnail;
    /** Annotation editing; disabled, as the stand-in offers no annotation editing. */
    public ImageButton mEditButton;
    /** Space at the end of the top bar. */
    public View mTopBarSpaceEnd;

    private final LinearLayout topBarRow;
    private ReaderView readerView;
    private boolean hiddenTopBarEnabled;

    public SimpleReaderControlView(Context context) {
        this(context, null);
    }

    public SimpleReaderControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        int padding = dp(8);

        rlTopBarLayout = new RelativeLayout(context);
        rlTopBarLayout.setBackgroundColor(Color.DKGRAY);
        topBarRow = new LinearLayout(context);
        topBarRow.setOrientation(LinearLayout.HORIZONTAL);
        topBarRow.setGravity(Gravity.CENTER_VERTICAL);
        topBarRow.setPadding(padding, padding / 2, padding, padding / 2);

        mPageThumbnail = new ImageButton(context);
        mPageThumbnail.setImageResource(android.R.drawable.ic_menu_gallery);
        mPageThumbnail.setContentDescription("Thumbnails");
        mPageThumbnail.setOnClickListener(view -> {
            if (readerView != null && readerView.getPageDisplayMode() == PageDisplayMode.THUMBNAIL) {
                setHorizontalMode();
            } else {
                setThumbnailMode();
            }
        });

        mEditButton = new ImageButton(context);
        mEditButton.setImageResource(android.R.drawable.ic_menu_edit);
        mEditButton.setContentDescription("Edit");
        mEditButton.setEnabled(false);

        mPageNumberView = new TextView(context);
        mPageNumberView.setTextColor(Color.WHITE);
        mPageNumberView.setPadding(padding, 0, padding, 0);

        mTopBarSpaceEnd = new View(context);

        topBarRow.addView(mPageThumbnail);
        topBarRow.addView(mEditButton);
        topBarRow.addView(mPageNumberView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        topBarRow.addView(mTopBarSpaceEnd, new LinearLayout.LayoutParams(padding, 1));
        rlTopBarLayout.addView(topBarRow, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(rlTopBarLayout, barParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<View> declared = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != rlTopBarLayout) {
                declared.add(getChildAt(i));
            }
        }
        for (View view : declared) {
            removeView(view);
            topBarRow.addView(view, topBarRow.indexOfChild(mTopBarSpaceEnd),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Connects the controls to the reader they drive.
     */
    public void createUILayout(@NonNull ReaderView readerView) {
        this.readerView = readerView;
    }

    /**
     * Sets the controls up for the document just opened in the reader.
     */
    public void init(@Nullable Activity activity) {
        if (readerView != null && readerView.getDocument() != null) {
            updatePageNumber(0, readerView.getDocument().getPageCount());
        }
        show();
    }

    /**
     * Shows the top bar.
     */
    public void show() {
        rlTopBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Whether {@link #toggleControlTabBar()} may hide the top bar.
     */
    public void setEnableHiddenTopBar(boolean enable) {
        hiddenTopBarEnabled = enable;
        if (!enable) {
            show();
        }
    }

    /**
     * Hides the top bar when it shows and hiding is enabled; shows it otherwise.
     */
    public void toggleControlTabBar() {
        if (hiddenTopBarEnabled && rlTopBarLayout.getVisibility() == View.VISIBLE) {
            rlTopBarLayout.setVisibility(View.GONE);
        } else {
            show();
        }
    }

    /**
     * Shows "page / pages" for a 0-based page index.
     */
    public void updatePageNumber(int pageIndex, int numOfPages) {
        mPageNumberView.setText((pageIndex + 1) + " / " + numOfPages);
    }

    public void setHorizontalMode() {
        setMode(PageDisplayMode.HORIZONTAL);
    }

    public void setVerticalMode() {
        setMode(PageDisplayMode.VERTICAL);
    }

    public void setContinuosMode() {
        setMode(PageDisplayMode.CONTINUOS);
    }

    public void setBilateralVerticalMode() {
        setMode(PageDisplayMode.BILATERAL_VERTICAL);
    }

    public void setBilateralHorizontalMode() {
        setMode(PageDisplayMode.BILATERAL_HORIZONTAL);
    }

    public void setBilateralRealisticMode() {
        setMode(PageDisplayMode.BILATERAL_REALISTIC);
    }

    public void setThumbnailMode() {
        setMode(PageDisplayMode.THUMBNAIL);
    }

    private void setMode(PageDisplayMode mode) {
        mPageThumbnail.setSelected(mode == PageDisplayMode.THUMBNAIL);
        if (readerView != null) {
            readerView.setPageDisplayMode(mode);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
