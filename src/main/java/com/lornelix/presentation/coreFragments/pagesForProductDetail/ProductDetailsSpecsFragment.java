/*
 * Shows a product's description, logo and specification list, and lets the user flag wrong or
 * missing specs. State is restored from the saved bundle in onCreate, and views are wired in
 * onCreateView. The text and logo are bound on every resume. On Android M and later, a touch
 * listener, a scroll listener and a delayed runnable share the timing fields: the content area
 * collapses while the user drags and grows back once scrolling has been quiet for a short delay.
 * The report button toggles the spec adapter between normal and report mode, and the second press
 * launches the feedback screen.
 */
package com.lornelix.presentation.coreFragments.pagesForProductDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.supersedes.SpecsAdapter;

import app.locator.ServiceLocator;

import com.es.CEdev.customViews.NonScrollListView;
import com.es.CEdev.framework.BaseFragment;

import api.ValidationListener;

import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.contractor.web.Utility;

import java.util.LinkedHashMap;

import ui.AppNavigator;

import n3.ViewIds;
import n3.LayoutIds;
import n3.StringIds;

import analytics.Analytics;

public class ProductDetailsSpecsFragment extends BaseFragment {
    private View                    rootView;

    private ScrollView              scrollView;
    private LinearLayout            contentLayout;
    private Button                  actionButton;
    private ConstraintLayout        reportPanel;

    //***** DESCRIPTION
    private TextView                descriptionText;
    private ImageView               logoView;
    private ImageView               hiddenImageView;

    //***** SPECS
    private LinearLayout            specsContainer;
    private NonScrollListView       specsListView;

    private ValidationListener      host;
    private Context                 context;
    private SpecsAdapter            specsAdapter;

    /**
     * Bound to the thread that creates the fragment, so the settle runnable posted here runs on
     * that thread.
     */
    final Handler handler           = new Handler();
    /**
     * True when no collapse is in progress; a drag starts a collapse only while this is true, so
     * repeated move events schedule just one settle runnable.
     */
    private boolean                 scrollIdle      = true;
    /**
     * Full height of the content layout, measured once at first layout and used as the target when
     * it grows back.
     */
    private int                     contentHeight   = 0;
    private int                     savedContentHeight;
    private int                     savedScrollY;
    /**
     * Time of the most recent scroll or collapse, in milliseconds; -1 after the settle runnable
     * restores the layout.
     */
    private long                    lastScrollTime  = -1;
    /**
     * Quiet time needed before the layout is restored, and also the polling interval of the settle
     * runnable.
     */
    private int                     scrollDelayMillis = 100;
    private Runnable                scrollSettleRunnable;

    /**
     * These public fields are filled only from the bundle in onCreate; otherwise they keep
     * whatever was assigned before onCreate, and bindDescription needs descriptionHtml to be
     * non-null.
     */
    public String                   productNumber;
    public String                   pageTitle;
    public String                   descriptionHtml;
    public LinkedHashMap<String, String> specs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context     = getActivity();
        // Restored values replace the public fields only when the fragment is being recreated.
        if (savedInstanceState != null) {
            productNumber   = savedInstanceState.getString("productNumber");
            pageTitle       = savedInstanceState.getString("pageTitle");
            descriptionHtml = savedInstanceState.getString("descriptionHtml");
            specs           = (LinkedHashMap<String, String>) savedInstanceState.getSerializable("specs");
        }
        // The hosting activity must implement ValidationListener, or this cast throws
        // ClassCastException.
        host        = (ValidationListener) getActivity();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_product_specs;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView                = inflater.inflate(getLayoutId(), container, false);
        scrollView              = rootView.findViewById(ViewIds.specs_scroll_view);
        contentLayout           = rootView.findViewById(ViewIds.specs_content_layout);
        actionButton            = rootView.findViewById(ViewIds.report_specs_button);
        reportPanel             = rootView.findViewById(ViewIds.report_specs_panel);
        actionButton.setOnClickListener(reportClickListener);
        reportPanel.setVisibility(View.GONE);

        LinearLayout specsContainer          = (LinearLayout) rootView.findViewById(ViewIds.specs_section_layout);
        LinearLayout descriptionContainer    = (LinearLayout) rootView.findViewById(ViewIds.description_section_layout);

        descriptionText     = rootView.findViewById(ViewIds.product_description_text);
        logoView            = rootView.findViewById(ViewIds.product_logo_image);
        hiddenImageView     = rootView.findViewById(ViewIds.product_secondary_image);

        // The secondary image and the specs container start hidden, and nothing in this class
        // shows them again.
        hiddenImageView.setVisibility(View.GONE);
        this.specsContainer = rootView.findViewById(ViewIds.specs_container);
        this.specsContainer.setVisibility(View.GONE);

        this.specsListView = rootView.findViewById(ViewIds.specs_list_view);
        // With no specs, no adapter is created, and the report button then does nothing.
        if (this.specs != null) {
            // Adds an entry with an empty key and value to the shared map, which is also saved in
            // onSaveInstanceState; on recreation this put only replaces the same key, so the entry
            // never doubles.
            this.specs.put("", "");
            this.specsAdapter = new SpecsAdapter(this.getActivity(), LayoutIds.item_product_spec, this.specs, false, false);
            specsListView.setAdapter(this.specsAdapter);
            specsListView.setDividerHeight(2);
        }
        applyTypeface();

        ViewTreeObserver vto    = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the height is captured only from the first layout
                // pass.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                contentHeight = contentLayout.getHeight();
            }
        });

        // View.setOnScrollChangeListener exists only from API 23, so on older devices the collapse
        // behaviour is never wired and the settle runnable stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    lastScrollTime = System.currentTimeMillis();
                }
            });
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only drag moves count; the collapse needs a laid-out, non-zero height.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (contentLayout.getHeight() > 0) {
                            if (scrollIdle) {
                                scrollIdle      = false;
                                savedContentHeight = contentLayout.getHeight();
                                Utility.animateHeight(contentLayout, 0);
                                lastScrollTime      = System.currentTimeMillis();
                                // Schedules the first settle check one delay after the collapse
                                // starts.
                                handler.postDelayed(scrollSettleRunnable, scrollDelayMillis);
                            }
                        }
                    }
                    // Returning false leaves the event unconsumed, so the ScrollView still
                    // scrolls.
                    return false;
                }
            });
            scrollSettleRunnable = new Runnable() {
                public void run() {
                    // For example, with the last scroll at 1000 ms, a check at 1100 gives 100,
                    // which is not over 100, so it polls again; a check at 1200 gives 200 and
                    // restores the height.
                    if ((System.currentTimeMillis() - lastScrollTime) > scrollDelayMillis) {
                        savedScrollY    = scrollView.getScrollY();
                        lastScrollTime  = -1;
                        scrollIdle      = true;
                        Utility.animateHeight(contentLayout, contentHeight);
                    }  else {
                        handler.postDelayed(this, scrollDelayMillis);
                    }
                }
            };
        }

        return rootView;
    }


    /**
     * Each press first hides the panel and resets the label, and then flips report mode, so
     * presses alternate between opening the report panel and submitting it.
     */
    private View.OnClickListener reportClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (specsAdapter == null) {
                return;
            }

            reportPanel.setVisibility(View.GONE);
            actionButton.setText(getActivity().getResources().getString(StringIds.report_specs));

            // In report mode this press submits. The selected specs are joined with a trailing
            // newline each, for example "Weight\nColor\n".
            if (specsAdapter.reportMode == true) {
                boolean isReportedSpecificationsMissing = ((CheckBox)reportPanel.findViewById(ViewIds.missing_specs_check_box)).isChecked();
                String reportedItemTags = "";
                for (String s: specsAdapter.selectedSpecs)
                    reportedItemTags += s + "\n";

                Intent myIntent = ServiceLocator.get(AppNavigator.class).feedbackIntent(context);
                myIntent.putExtra("pageComingFromName", "IncorrectSpecs");
                myIntent.putExtra("reportedSpecs", reportedItemTags);
                myIntent.putExtra("pageProductNumber", productNumber);
                myIntent.putExtra("reportMissingSpecifications", true);
                myIntent.putExtra("reportMissingSpecificationsIsSelected", isReportedSpecificationsMissing);
                context.startActivity(myIntent);

            } else {
                // Entering report mode shows the missing-specs checkbox panel and relabels the
                // button as submit.
                actionButton.setText(getActivity().getResources().getString(StringIds.submit_report));
                reportPanel.setVisibility(View.VISIBLE);
                Analytics.logEvent("Product Specifications Missing");
            }

            specsAdapter.setReportMode(!specsAdapter.reportMode);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("productNumber", productNumber);
        outState.putString("pageTitle", pageTitle);
        outState.putString("descriptionHtml", descriptionHtml);
        outState.putSerializable("specs", specs);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is told about this fragment by its tag each time it resumes.
        host.onFailure(getTag());
        bindDescription();
        Analytics.logEvent("Product Specifications");
    }

    private void applyTypeface() {
        descriptionText.setTypeface(FontLoader.getRegularFont(getActivity().getApplicationContext()));
    }

    private void bindDescription() {
        // descriptionHtml must be non-null when resumed. Only &quot; is unescaped, and the result
        // is shown as plain text.
        descriptionText.setText(descriptionHtml.replace("&quot;","\""));
        // pageTitle is passed as the URL argument of the image loader for the logo.
        ServiceLocator.get(ImageLoader.class).loadUrl(context, pageTitle, logoView);
    }
}
