/*
 * Wraps Glide so callers can load an image into an ImageView from a resource id, a bitmap, a byte
 * array or a URL. Every loader except loadResourceId catches exceptions raised while building the
 * request and logs them. loadUrlWithWidth appends a width query parameter before loading.
 */
package app.contractor.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.locator.ServiceLocator;
import logging.Logger;

public class ImageLoader {
    /**
     * Looked up once per instance, when it is created, so ServiceLocator must already provide a
     * Logger by then.
     */
    private Logger logger = ServiceLocator.get(Logger.class);

    public ImageLoader(Context activity) {
    }

    public void loadResourceId(Context context, int resourceId, ImageView view) {
        Glide.with(context).load(resourceId).into(view);
    }

    public void loadBitmap(Context context, Bitmap resource, ImageView view) {
        try {
            Glide.with(context).load(resource).into(view);
        } catch (Exception e) {
            logger.log("ImageLoader", 'e', "Glide could not reach image: " + e);
        }
    }

    public void loadBytes(Context context, byte[] resource, ImageView view) {
        try {
            Glide.with(context).load(resource).into(view);
        } catch (Exception e) {
            logger.log("ImageLoader", 'e', "Glide could not reach image: " + e);
        }
    }

    /**
     * The catch blocks only see errors raised while the request is built; Glide fetches
     * asynchronously, so failures of the download itself do not arrive here.
     */
    public void loadUrl(Context context, String url, ImageView view) {
        logger.log("ImageLoader", 'd', "Glide URL Loading: " + url);
        try {
            Glide.with(context)
                    .load(url)
                    .into(view);
        } catch (NullPointerException e) {
            logger.log("ImageLoader", 'e', "Glide could not reach image: " + e);
        } catch (Exception e) {
            logger.log("ImageLoader", 'e', "Glide could not reach image: " + e);
        }
    }

    /**
     * A null url throws from contains before the try block is reached. For example, "img.jpg?x=1"
     * with width 300 becomes "img.jpg?x=1&wid=300", and "img.jpg" with width 0 or 2000 becomes
     * "img.jpg?wid=1024".
     */
    public void loadUrlWithWidth(Context context, String url, ImageView view, int width) {

        String paramDelimiter;

        // Append a width parameter (at most 1024) unless the URL already has one
        if (!url.contains("?wid=") && !url.contains("&wid=")) {

            if (url.contains("?")) {
                paramDelimiter = "&";
            } else {
                paramDelimiter = "?";
            }

            // A width of 1023 is kept as is; 1024 itself, larger values, zero and negatives all
            // take the else branch, which also writes 1024.
            if (width < 1024 && width > 0) {
                url += paramDelimiter + "wid=" + width;
            } else {
                url += paramDelimiter + "wid=1024";
            }
        }

        logger.log("ImageLoader", 'd', "Glide URL Loading: " + url);
        try {
            Glide.with(context)
                    .load(url)
                    .into(view);
        } catch (NullPointerException e) {
            logger.log("ImageLoader", 'e', "Glide could not reach image: " + e);
        } catch (Exception e) {
            logger.log("ImageLoader", 'e', "Glide could not reach image: " + e);
        }
    }

    /**
     * Same as loadResourceId, except that exceptions while building the request are caught and
     * logged.
     */
    public void loadResource(final Context activity, int resource, ImageView view) {
        try {
            Glide.with(activity).load(resource)
                    .into(view);
        } catch (Exception e) {
            logger.log("ImageLoader", 'e', "Glide could not reach image: " + e);
        }
    }
}
