// Stand-in for the PlugPDF SDK (com.epapyrus.plugpdf), which no package registry serves.
package com.epapyrus.plugpdf.core.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.epapyrus.plugpdf.core.PDFDocument;
import com.epapyrus.plugpdf.core.annotation.tool.AnnotTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a PDF document one page at a time. Documents open asynchronously from bytes, a web
 * address (downloaded first), a file path, or a file or content URI; the listener hears the
 * result on the main thread. A swipe turns the page, in the direction the display mode sets.
 */
public class ReaderView extends View {

    private static final String TEMP_PREFIX = "plugpdf_";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final GestureDetector gestures;

    private ReaderListener listener;
    private PDFDocument document;
    private File documentFile;
    private int openRequest;
    private int currentPage;
    private BasePlugPDFDisplay.PageDisplayMode displayMode = BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL;
    private Bitmap pageBitmap;
    private int pageBitmapIndex = -1;

    public ReaderView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        // This stub's gesture listener handles only taps, long presses and flings, with no pinch
        // or drag handling, so it never calls onScroll, onChangeZoom or onSearchFinish on the
        // listener, unlike PlugPDF's reader, which can zoom and scroll pages. onDraw likewise
        // always fits the whole current page inside the view.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTapUp(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTapUp(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float velocity = displayMode.turnsHorizontally() ? velocityX : velocityY;
                float across = displayMode.turnsHorizontally() ? velocityY : velocityX;
                if (Math.abs(velocity) <= Math.abs(across)) {
                    return false;
                }
                goToPage(velocity < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }
        });
    }

    public void setReaderListener(ReaderListener listener) {
        this.listener = listener;
    }

    /**
     * Opens a document from the first {@code length} bytes of {@code data}.
     */
    public void openData(@NonNull final byte[] data, final int length, @Nullable final String password) {
        final Context context = getContext();
        open(password, () -> {
            File file = cacheFile(context);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data, 0, Math.min(length, data.length));
            }
            return file;
        });
    }

    /**
     * Opens a document from a web address, a file path, or a file or content URI.
     */
    public void openUrl(@Nullable final String url, @Nullable final String password) {
        final Context context = getContext();
        open(password, () -> {
            if (url == null || url.isEmpty()) {
                throw new IOException("No document address");
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return download(context, url);
            }
            if (scheme == null || "file".equalsIgnoreCase(scheme)) {
                return new File(scheme == null ? url : uri.getPath());
            }
            File file = cacheFile(context);
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new IOException("The document cannot be read: " + url);
                }
                copy(in, file);
            }
            return file;
        });
    }

    /**
     * Shows the page (0-based); pages outside the document are ignored.
     */
    public void goToPage(int pageIndex) {
        if (document == null || pageIndex < 0 || pageIndex >= document.getPageCount()) {
            return;
        }
        currentPage = pageIndex;
        invalidate();
        if (listener != null) {
            listener.onGoToPage(pageIndex, document.getPageCount());
        }
    }

    /**
     * Writes a copy of the open document to the path; returns whether it was written.
     */
    public boolean saveAsFile(@NonNull String path) {
        if (document == null) {
            return false;
        }
        try {
            document.saveAs(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The open document, or null.
     */
    @Nullable
    public PDFDocument getDocument() {
        return document;
    }

    /**
     * Closes the document and empties the view.
     */
    public void clear() {
        openRequest++;
        closeDocument();
        invalidate();
    }

    /**
     * The active annotation tool; null, as the stand-in offers no annotation editing.
     */
    @Nullable
    public AnnotTool getAnnotToolType() {
        return null;
    }

    @NonNull
    public BasePlugPDFDisplay.PageDisplayMode getPageDisplayMode() {
        return displayMode;
    }

    /**
     * Changes the display mode; the listener hears of a change.
     */
    public void setPageDisplayMode(@NonNull BasePlugPDFDisplay.PageDisplayMode mode) {
        if (mode == displayMode) {
            return;
        }
        displayMode = mode;
        invalidate();
        if (listener != null) {
            listener.onChangeDisplayMode(mode, currentPage);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        releaseBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (document == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (pageBitmap == null || pageBitmapIndex != currentPage) {
            releaseBitmap();
            try {
                pageBitmap = document.renderPage(currentPage, getWidth(), getHeight());
            } catch (RuntimeException e) {
                // A page the renderer cannot draw stays empty.
                return;
            }
            pageBitmapIndex = currentPage;
        }
        float left = (getWidth() - pageBitmap.getWidth()) / 2f;
        float top = (getHeight() - pageBitmap.getHeight()) / 2f;
        canvas.drawBitmap(pageBitmap, left, top, null);
    }

    private interface Source {
        File fetch() throws IOException;
    }

    private void open(@Nullable final String password, final Source source) {
        final int request = ++openRequest;
        new Thread(() -> {
            PDFDocument opened = null;
            File file = null;
            DocumentState.OPEN result;
            try {
                file = source.fetch();
                opened = PDFDocument.open(file, password);
                result = DocumentState.OPEN.SUCCESS;
            } catch (PDFDocument.PasswordException e) {
                result = DocumentState.OPEN.WRONG_PASSWD;
            } catch (IOException | RuntimeException | LinkageError e) {
                // LinkageError: the platform has no PDF renderer library.
                result = DocumentState.OPEN.FAILURE;
            }
            if (opened == null) {
                deleteIfTemporary(file);
            }
            final PDFDocument doc = opened;
            final File docFile = file;
            final DocumentState.OPEN res = result;
            main.post(() -> {
                if (request != openRequest) {
                    // A later open or clear() replaced this one.
                    if (doc != null) {
                        doc.close();
                        deleteIfTemporary(docFile);
                    }
                    return;
                }
                if (doc != null) {
                    closeDocument();
                    document = doc;
                    documentFile = docFile;
                    currentPage = 0;
                    invalidate();
                }
                if (listener != null) {
                    listener.onLoadFinish(res);
                }
            });
        }, "ReaderView-open").start();
    }

    private void closeDocument() {
        releaseBitmap();
        if (document != null) {
            document.close();
            document = null;
        }
        deleteIfTemporary(documentFile);
        documentFile = null;
        currentPage = 0;
    }

    private void releaseBitmap() {
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        pageBitmapIndex = -1;
    }

    private static File cacheFile(Context context) throws IOException {
        return File.createTempFile(TEMP_PREFIX, ".pdf", context.getCacheDir());
    }

    /** Deletes a copy this view made in the cache; documents the app owns are left alone. */
    private void deleteIfTemporary(@Nullable File file) {
        if (file != null && file.getName().startsWith(TEMP_PREFIX)
                && getContext().getCacheDir().equals(file.getParentFile())) {
            file.delete();
        }
    }

    private static File download(Context context, String url) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Download failed with HTTP " + response.code());
            }
            File file = cacheFile(context);
            try (InputStream in = response.body().byteStream()) {
                copy(in, file);
            }
            return file;
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
