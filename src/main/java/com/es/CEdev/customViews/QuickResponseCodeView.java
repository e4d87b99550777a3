package com.es.CEdev.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows a QR code of a text, e.g. an order number the branch scans at pickup.
 */
public class QuickResponseCodeView extends AppCompatImageView {

    public static final int DEFAULT_CODE_COLOR = Color.BLACK;
    /** Default width and height of the code, in pixels. */
    public static final int DEFAULT_SIZE = 512;

    public QuickResponseCodeView(Context context) {
        super(context);
    }

    public QuickResponseCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickResponseCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the code of content in black on white.
     *
     * @param size width and height in pixels
     */
    public void generateQrCode(String content, Context context, int size) {
        generate(content, context, DEFAULT_CODE_COLOR, size, Color.WHITE);
    }

    /**
     * Shows the code of content.
     *
     * @param size width and height in pixels; 0 or less uses {@link #DEFAULT_SIZE}
     */
    public void generate(String content, Context context, int codeColor, int size, int backgroundColor) {
        if (content == null || content.isEmpty()) {
            setImageDrawable(null);
            return;
        }
        int side = size > 0 ? size : DEFAULT_SIZE;
        Bitmap bitmap = encode(content, side, codeColor, backgroundColor);
        setImageBitmap(bitmap);
        setContentDescription(content);
    }

    /**
     * The QR code of content as a bitmap; null when it cannot be encoded.
     */
    public static Bitmap encode(String content, int side, int codeColor, int backgroundColor) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, side, side, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? codeColor : backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
