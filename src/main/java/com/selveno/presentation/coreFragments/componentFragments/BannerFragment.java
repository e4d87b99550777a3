/*
 * Shows one banner product by inflating the banner layout, setting the label in the default bold
 * font, and loading the banner image from its URL or a placeholder drawable. The caller sets
 * product before the view is created. When the fragment is recreated, product is instead rebuilt
 * from the saved-state bundle under the key "product": onSaveInstanceState writes it there as a
 * string and onCreateView parses it back with Gson.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.utils.DateUtils;
import com.google.gson.Gson;

import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.ViewIds;

import banners.BannerProduct;

public class BannerFragment extends BaseFragment {

    private View                rootView;
    /**
     * Must be non-null and carry a banner before onCreateView runs, because loadBanner
     * dereferences it without a check.
     */
    public BannerProduct        product;
    ImageView           bannerImage;
    TextView            bannerLabel;
    /**
     * Rebuilt on every onCreateView call, so any loader assigned from outside before then is
     * replaced.
     */
    public ImageLoader imageLoader;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId() , container, false);
        RelativeLayout root = (RelativeLayout) rootView.findViewById(ViewIds.bannerRoot);
        bannerImage = (ImageView) rootView.findViewById(ViewIds.bannerImage);
        bannerLabel = (TextView) rootView.findViewById(ViewIds.bannerLabel);
        
        Typeface typeface = FontLoader.getBoldFontDefault(getActivity());
        bannerLabel.setTypeface(typeface);
        imageLoader = new ImageLoader(getActivity());
        // A restored product replaces whatever the caller assigned, so after recreation the banner
        // always reflects the saved state.
        if (savedInstanceState != null) {
            product = new Gson().fromJson(savedInstanceState.getString("product"), BannerProduct.class);
        }
        loadBanner();
        return rootView;
    }

    private void loadBanner() {

    	// A null, empty or malformed image URL skips the loader and shows the bundled placeholder
    	// drawable instead.
    	if(URLUtil.isValidUrl(product.getBanner().getImageUrl()))
    		imageLoader.loadUrl(getActivity(), product.getBanner().getImageUrl(), bannerImage);
    	else
    		bannerImage.setImageResource(DrawableIds.bannerPlaceholder);
    	bannerLabel.setText(product.getBanner().getTitle());
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stored string must be parseable by Gson into a BannerProduct, since onCreateView
        // reads it back that way.
        String productString = DateUtils.serialize(product);
        outState.putString("product", productString);
    }
    

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentBanner;
    }
}
