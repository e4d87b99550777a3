package com.es.CEdev.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.contractor.web.ImageLoader;
import billboard.BillboardHelper;
import billboard.BillboardListener;
import logging.Logger;

/**
 * Base of the billboard cards: holds the values a {@link BillboardHelper} reads for the card.
 */
public class BillboardBaseFragment extends BaseFragment implements BillboardListener {

    /** The card's width to height ratio; 16:9 until the arguments say otherwise. */
    protected int billboardWidth = 16;
    protected int billboardHeight = 9;
    /** The card's position among the billboards. */
    protected int billboardId = 0;
    /** Width in pixels the image is requested at. */
    protected int imageWidth = 0;
    protected String imageUrl = BillboardHelper.NO_IMAGE;
    protected String linkUrl = "";
    protected boolean openInBrowser = false;

    protected ViewGroup rootView;
    protected Context context;
    protected ImageLoader imageLoader;
    protected Typeface typeface;
    /** Logger the countdown reports parse problems to. */
    protected Logger countdownTimer;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        if (imageLoader == null) {
            imageLoader = new ImageLoader(context);
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void setLogger(Logger logger) {
        this.countdownTimer = logger;
    }

    @Override
    public void attach(Activity activity) {
        if (activity == null) {
            return;
        }
        if (context == null) {
            context = activity;
        }
        if (imageLoader == null) {
            imageLoader = new ImageLoader(activity);
        }
    }

    @Override
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    @Override
    public void setOpenInBrowser(boolean openInBrowser) {
        this.openInBrowser = openInBrowser;
    }

    @Override
    public void setBillboardSize(int width, int height) {
        this.billboardWidth = width;
        this.billboardHeight = height;
    }

    @Override
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }
}
