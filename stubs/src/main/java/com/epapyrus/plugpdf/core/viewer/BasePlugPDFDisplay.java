// Stand-in for the PlugPDF SDK (com.epapyrus.plugpdf), which no package registry serves.
package com.epapyrus.plugpdf.core.viewer;

/**
 * Holds the ways a reader can lay out the pages of a document.
 */
public final class BasePlugPDFDisplay {

    private BasePlugPDFDisplay() {
    }

    /**
     * Page layout of a reader. The stand-in reader shows one page at a time in every mode; the
     * mode decides whether a horizontal or a vertical swipe turns the page.
     */
    public enum PageDisplayMode {
        HORIZONTAL,
        VERTICAL,
        CONTINUOS,
        BILATERAL_VERTICAL,
        BILATERAL_HORIZONTAL,
        BILATERAL_REALISTIC,
        THUMBNAIL;

        /** Whether a horizontal swipe turns the page in this mode (otherwise a vertical one). */
        boolean turnsHorizontally() {
            return this == HORIZONTAL || this == BILATERAL_HORIZONTAL || this == BILATERAL_REALISTIC
                    || this == THUMBNAIL;
        }
    }
}
