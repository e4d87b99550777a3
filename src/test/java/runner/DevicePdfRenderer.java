package runner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's PDF engine (the host has none): reads a plain PDF's pages, their size and their
 * text lines, and draws the lines on the page, for the platform's PdfRenderer.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class DevicePdfRenderer {

    /**
     * Holds each page's raw content stream, indexed by page number. Only create fills it, so
     * renderPage needs an index below getNumPages.
     */
    private final List<String> pages = new ArrayList<>();
    /**
     * The page size in PDF points, kept when no MediaBox matches. Only the first MediaBox is read,
     * so every page reports the same size.
     */
    private int width = 612;
    private int height = 792;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // ISO-8859-1 maps each byte to one char, so binary stream bytes never fail to decode.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF")) {
            throw new IOException("not a PDF");
        }
        // Matches only a box with origin 0 0 and whole-number corners. For example, "/MediaBox [0
        // 0 595 842]" sets width 595 and height 842.
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)").matcher(pdf);
        if (box.find()) {
            width = Integer.parseInt(box.group(1));
            height = Integer.parseInt(box.group(2));
        }
        // One content stream a page, in the order of the pages.
        Matcher stream = Pattern.compile("stream\\s(.*?)endstream", Pattern.DOTALL).matcher(pdf);
        // The lookahead skips the "/Type /Pages" tree node, so each page object counts once.
        Matcher page = Pattern.compile("/Type\\s*/Page(?!s)").matcher(pdf);
        while (page.find()) {
            // Streams pair with pages by order alone. A page with no stream left gets empty
            // content and draws blank.
            pages.add(stream.find() ? stream.group(1) : "");
        }
    }

    @Implementation
    protected int getNumPages() {
        return pages.size();
    }

    /**
     * The page index is ignored, since all pages share the one size.
     */
    @Implementation
    protected int getPageWidth(int page) {
        return width;
    }

    @Implementation
    protected int getPageHeight(int page) {
        return height;
    }

    /**
     * No page handles are held, so retaining, releasing and destroying do nothing.
     */
    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }

    /** Draws the page's text lines ("x y Td (text) Tj") scaled to the bitmap. */
    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean forPrinting) {
        // Converts points to pixels. A 1224-pixel-wide bitmap of a 612-point page gives a scale of
        // 2.
        float scale = (float) bitmap.getWidth() / width;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        Matcher line = Pattern.compile("/F\\w+ ([\\d.]+) Tf\\s*([\\d.]+) ([\\d.]+) Td\\s*\\((.*?)\\) Tj").matcher(pages.get(page));
        Canvas canvas = new Canvas(bitmap);
        while (line.find()) {
            paint.setTextSize(Float.parseFloat(line.group(1)) * scale);
            // PDF y grows upward from the bottom and Canvas y grows downward. For example, Td y
            // 700 on a 792-high page at scale 2 draws at (792 - 700) * 2 = 184.
            canvas.drawText(line.group(4), Float.parseFloat(line.group(2)) * scale,
                    (height - Float.parseFloat(line.group(3))) * scale, paint);
        }
    }
}
