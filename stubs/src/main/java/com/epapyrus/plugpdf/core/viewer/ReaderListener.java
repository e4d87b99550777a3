// Stand-in for the PlugPDF SDK (com.epapyrus.plugpdf), which no package registry serves.
package com.epapyrus.plugpdf.core.viewer;

import android.view.MotionEvent;

/**
 * Told about what happens in a {@link ReaderView}; all calls come on the main thread.
 */
public interface ReaderListener {

    void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode, int nDestPage);

    void onLoadFinish(DocumentState.OPEN res);

    void onScroll(int scrollX, int scrollY);

    void onGoToPage(int pageIndex, int numOfPages);

    void onSingleTapUp(MotionEvent event);

    void onDoubleTapUp(MotionEvent event);

    void onLongPress(MotionEvent event);

    void onChangeZoom(double dZoom);

    void onSearchFinish(boolean result);
}
