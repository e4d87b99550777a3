// Stand-in for the PlugPDF SDK (com.epapyrus.plugpdf), which no package registry serves.
package com.epapyrus.plugpdf.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open PDF document, read from a local file and drawn with the platform's PdfRenderer.
 */
public final class PDFDocument {

    /**
     * Thrown when the document is password protected and the password is missing or wrong.
     */
    public static final class PasswordException extends IOException {
        PasswordException(Throwable cause) {
            super("The document needs a password", cause);
        }
    }

    private final File file;
    private final ParcelFileDescriptor descriptor;
    private final PdfRenderer renderer;

    private PDFDocument(File file, ParcelFileDescriptor descriptor, PdfRenderer renderer) {
        this.file = file;
        this.descriptor = descriptor;
        this.renderer = renderer;
    }

    /**
     * Opens the PDF file; a non-empty password is handed to the renderer where the platform takes
     * one (API 35 and later).
     *
     * @throws PasswordException when the document is protected and cannot be opened with the
     *                           password.
     * @throws IOException       when the file is missing or not a PDF.
     */
    @NonNull
    public static PDFDocument open(@NonNull File file, @Nullable String password) throws IOException {
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            PdfRenderer renderer;
            if (password != null && !password.isEmpty()
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                renderer = new PdfRenderer(descriptor, new LoadParams.Builder().setPassword(password).build());
            } else {
                renderer = new PdfRenderer(descriptor);
            }
            return new PDFDocument(file, descriptor, renderer);
        } catch (SecurityException e) {
            descriptor.close();
            throw new PasswordException(e);
        } catch (IOException | RuntimeException e) {
            descriptor.close();
            throw e;
        }
    }

    public int getPageCount() {
        return renderer.getPageCount();
    }

    /**
     * Draws one page on a white bitmap that fits inside the given size, keeping the page's
     * proportions.
     */
    @NonNull
    public synchronized Bitmap renderPage(int pageIndex, int maxWidth, int maxHeight) {
        try (PdfRenderer.Page page = renderer.openPage(pageIndex)) {
            float scale = Math.min(
                    (float) Math.max(1, maxWidth) / Math.max(1, page.getWidth()),
                    (float) Math.max(1, maxHeight) / Math.max(1, page.getHeight()));
            int width = Math.max(1, Math.round(page.getWidth() * scale));
            int height = Math.max(1, Math.round(page.getHeight() * scale));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }

    /**
     * Writes a copy of the document to the path.
     */
    public void saveAs(@NonNull String path) throws IOException {
        File target = new File(path);
        if (target.getCanonicalPath().equals(file.getCanonicalPath())) {
            return;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Closes the renderer and the file.
     */
    public synchronized void close() {
        renderer.close();
        try {
            descriptor.close();
        } catch (IOException ignored) {
            // Already closed with the renderer.
        }
    }
}
