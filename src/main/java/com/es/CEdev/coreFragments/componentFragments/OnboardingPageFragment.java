/*
 * Shows one onboarding page with an image, a header and an information text taken from its
 * arguments. Each text also gets its own accessibility content description. The views are found
 * and filled only when arguments exist, and setInformation and setImage later use those same
 * fields.
 */
package com.es.CEdev.coreFragments.componentFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;

import app.contractor.web.FontLoader;

import res.LayoutIds;
import res.ViewIds;

public class OnboardingPageFragment extends BaseFragment {

    private ImageView imageView;
    private TextView headerView;
    private TextView informationView;

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fragment_onboarding_page;
    }

    /**
     * This works only after onCreateView has run with arguments; otherwise informationView was
     * never assigned.
     */
    public void setInformation(String information) {
        informationView.setText(information);
    }

    public void setImage(int imageResId) {
        imageView.setImageResource(imageResId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
        Bundle bundle = getArguments();
        if(bundle != null){
            // getInt returns 0 when "image" is missing, and that 0 is passed on to
            // setImageResource.
            int imageResId = bundle.getInt("image");
            String header = bundle.getString("header");
            String information = bundle.getString("information");
            String contentHeaderDescr = bundle.getString("content_desc_text_header");
            String contentDescription = bundle.getString("content_desc_text_description");

            imageView = (ImageView) v.findViewById(ViewIds.onboarding_image);
            imageView.setImageResource(imageResId);


            headerView = (TextView) v.findViewById(ViewIds.onboarding_header);
            headerView.setTypeface(FontLoader.getRegularFont(getActivity()));
            headerView.setText(header);
            // The header and the information text each get a separate content description, read
            // from "content_desc_text_header" and "content_desc_text_description".
            headerView.setContentDescription(contentHeaderDescr);

            informationView = (TextView) v.findViewById(ViewIds.onboarding_information);
            informationView.setTypeface(FontLoader.getRegularFont(getActivity()));
            informationView.setText(information);
            informationView.setContentDescription(contentDescription);
        }

        // Without arguments, the inflated layout is returned with none of its views filled.
        return v;
    }
}
