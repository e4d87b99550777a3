package billboard;

import android.app.Activity;
import android.graphics.Typeface;

import logging.Logger;

/**
 * Receives the values a {@link BillboardHelper} reads for one billboard card.
 */
public interface BillboardListener {

    void setTypeface(Typeface typeface);

    void setLogger(Logger logger);

    /**
     * Called once the card has its values, with the activity that shows it.
     */
    void attach(Activity activity);

    void setImageUrl(String imageUrl);

    void setLinkUrl(String linkUrl);

    void setOpenInBrowser(boolean openInBrowser);

    /**
     * The card's width to height ratio.
     */
    void setBillboardSize(int width, int height);

    /**
     * The width in pixels the image is requested at.
     */
    void setImageWidth(int imageWidth);
}
