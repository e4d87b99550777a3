package billboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.es.CEdev.R;

import app.contractor.web.ImageLoader;

/**
 * Reads a billboard card's arguments (image, link, size) and hands them to its listener; also
 * loads billboard images.
 */
public class BillboardHelper {

    /** Image value that stands for "no image, show the placeholder". */
    public static final String NO_IMAGE = "-1";

    private static final String KEY_IMAGE = "image";
    private static final String KEY_URI = "uri";
    private static final String KEY_ASPECT_WIDTH = "aspectWidth";
    private static final String KEY_ASPECT_HEIGHT = "aspectHeight";
    private static final String KEY_BROWSER = "isBrowserTargeted";

    private final BillboardListener listener;

    private int aspectWidth;
    private int aspectHeight;

    public BillboardHelper(BillboardListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the card's bundle. A missing or empty image becomes {@link #NO_IMAGE}.
     */
    public void parseArguments(Bundle args) {
        if (args == null) {
            listener.setImageUrl(NO_IMAGE);
            listener.setLinkUrl("");
            listener.setOpenInBrowser(false);
            return;
        }
        String image = args.getString(KEY_IMAGE);
        listener.setImageUrl(image == null || image.isEmpty() ? NO_IMAGE : image);
        String uri = args.getString(KEY_URI);
        listener.setLinkUrl(uri == null ? "" : uri);
        listener.setOpenInBrowser(args.getBoolean(KEY_BROWSER, false));
        aspectWidth = args.getInt(KEY_ASPECT_WIDTH, 0);
        aspectHeight = args.getInt(KEY_ASPECT_HEIGHT, 0);
        if (aspectWidth > 0 && aspectHeight > 0) {
            listener.setBillboardSize(aspectWidth, aspectHeight);
        }
    }

    /**
     * Same as {@link #parseArguments(Bundle)}; used with the card's saved or initial bundle.
     */
    public void restoreState(Bundle savedInstanceState) {
        parseArguments(savedInstanceState);
    }

    /**
     * Sets the width to height ratio, unless the arguments already gave a valid one.
     */
    public void setDimensions(int width, int height) {
        if (aspectWidth > 0 && aspectHeight > 0) {
            return;
        }
        if (width > 0 && height > 0) {
            aspectWidth = width;
            aspectHeight = height;
            listener.setBillboardSize(width, height);
        }
    }

    /**
     * Gives the listener the pixel width to request images at and attaches it to the activity.
     *
     * @param index the card's position among the billboards
     */
    public void initialize(Activity activity, int index) {
        setStyle(activity, index);
        listener.attach(activity);
    }

    /**
     * Gives the listener the pixel width to request images at: the screen width.
     *
     * @param index the card's position among the billboards
     */
    public void setStyle(Activity activity, int index) {
        if (activity == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        listener.setImageWidth(metrics.widthPixels);
    }

    /**
     * Loads a billboard image at screen width into imageView, or into the component's
     * billboard_image view when imageView is null. A missing url shows the placeholder.
     *
     * @return the view the image was loaded into, or null when there is none
     */
    public static ImageView loadImage(Context context, ImageLoader imageLoader, View component,
                                      ImageView imageView, String url) {
        int width = context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
        return load(context, imageLoader, component, imageView, url, width);
    }

    /**
     * Loads a billboard image requested at dpSize density-independent pixels wide.
     *
     * @return the view the image was loaded into, or null when there is none
     */
    public static ImageView loadImage(Context context, ImageLoader imageLoader, View component,
                                      ImageView imageView, String url, int dpSize) {
        int width = context == null ? 0
                : Math.round(dpSize * context.getResources().getDisplayMetrics().density);
        return load(context, imageLoader, component, imageView, url, width);
    }

    /**
     * Loads a landing-page banner image at screen width.
     */
    public static void loadBanner(Activity activity, ImageLoader imageLoader, View itemView,
                                  ImageView imageView, String url) {
        loadImage(activity, imageLoader, itemView, imageView, url);
    }

    private static ImageView load(Context context, ImageLoader imageLoader, View component,
                                  ImageView imageView, String url, int width) {
        ImageView target = imageView;
        if (target == null && component != null) {
            target = component.findViewById(R.id.billboard_image);
        }
        if (target == null || context == null || imageLoader == null) {
            return target;
        }
        if (url == null || url.isEmpty() || NO_IMAGE.equals(url)) {
            imageLoader.loadResource(context, R.drawable.billboard_placeholder, target);
        } else {
            imageLoader.loadUrlWithWidth(context, url, target, width);
        }
        return target;
    }
}
