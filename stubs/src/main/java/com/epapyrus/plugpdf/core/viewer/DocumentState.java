// Stand-in for the PlugPDF SDK (com.epapyrus.plugpdf), which no package registry serves.
package com.epapyrus.plugpdf.core.viewer;

/**
 * Holds the results of opening a document.
 */
public final class DocumentState {

    private DocumentState() {
    }

    /**
     * Result of opening a document.
     */
    public enum OPEN {
        /** The document is open. */
        SUCCESS,
        /** The document is password protected and the password was missing or wrong. */
        WRONG_PASSWD,
        /** The document could not be read (missing, not a PDF, download failed...). */
        FAILURE
    }
}
