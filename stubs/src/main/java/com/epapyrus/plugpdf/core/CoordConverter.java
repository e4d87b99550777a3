// Stand-in for the PlugPDF SDK (com.epapyrus.plugpdf), which no package registry serves.
package com.epapyrus.plugpdf.core;

import android.content.Context;

import com.epapyrus.plugpdf.core.viewer.ReaderView;

/**
 * Converts between page and screen coordinates of a reader.
 */
public final class CoordConverter {

    private CoordConverter() {
    }

    /**
     * Prepares the conversion for a reader. The stand-in reader scales each page to the view
     * itself when drawing, so there is nothing to prepare.
     */
    public static void initCoordConverter(Context context, ReaderView readerView) {
    }
}
