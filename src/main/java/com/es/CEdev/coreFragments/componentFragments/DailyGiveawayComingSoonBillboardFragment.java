/*
 * Shows a daily giveaway "coming soon" billboard built from a DailyGiveawayGenericBanner passed in
 * the fragment arguments. onCreate reads the banner and hands the arguments, helper and billboard
 * size and id to ViewUtils.setupView. onCreateView then inflates the layout, applies the shared
 * typeface, and fills the title, countdown, image and button from that banner. Because the banner
 * is read in onCreate, it must be present before onCreateView runs.
 */
package com.es.CEdev.coreFragments.componentFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.contractor.web.ViewUtils;

import billboard.BillboardHelper;
import billboard.BillboardListener;

import com.es.CEdev.framework.BillboardBaseFragment;
import com.selveno.domain.models.bannerModels.dailyGiveaway.DailyGiveawayGenericBanner;

import res.LayoutIds;
import res.ViewIds;

public class DailyGiveawayComingSoonBillboardFragment extends BillboardBaseFragment implements BillboardListener {

	/**
	 * A helper is created for each fragment with this fragment as its listener, and it is handed
	 * to ViewUtils.setupView during onCreate.
	 */
	private BillboardHelper bbHelper;

	/**
	 * Parsed from the "daily_giveaway_data" argument; every bind method dereferences it, so that
	 * argument must be supplied.
	 */
	private DailyGiveawayGenericBanner data;

	private TextView startView;
	private TextView endView;
	private TextView statusView;

	private TextView descriptionView;
	private Button button;

    private TextView titleView;

    private ImageView imageView;



    @Override
	protected int getLayoutResId() {
		return LayoutIds.fragment_daily_giveaway_coming_soon;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bbHelper = new BillboardHelper(this);
		Bundle args = getArguments();
		data = args.getParcelable("daily_giveaway_data");
		// Called after the banner is read; it passes along the billboard width, height and id
		// fields inherited from the base class with this listener.
		ViewUtils.setupView(getActivity(), args, bbHelper, this, billboardWidth, billboardHeight, billboardId);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);

        titleView = (TextView)rootView.findViewById(ViewIds.coming_soon_title);

        startView = (TextView) rootView.findViewById(ViewIds.coming_soon_start);
        startView.setTypeface(typeface);
        endView = (TextView) rootView.findViewById(ViewIds.coming_soon_end);
        endView.setTypeface(typeface);
        statusView = (TextView) rootView.findViewById(ViewIds.coming_soon_status);
        statusView.setTypeface(typeface);

        descriptionView = (TextView)rootView.findViewById(ViewIds.coming_soon_description);
        descriptionView.setTypeface(typeface);

        // Title, timer and image are bound before the button, and each reads the views looked up
        // above, so those lookups must come first.
        bindTitle();
        bindTimer();
        applyStyles();

        bindButton();

		return rootView;
	}

    private void bindButton() {
        button = (Button) rootView.findViewById(ViewIds.coming_soon_button);
        button.setTypeface(typeface);
        ViewUtils.bindButton(button, getActivity(), data.registered);
    }

    private void applyStyles() {
        BillboardHelper.loadImage(context, imageLoader, rootView, imageView, imageUrl);
    }

    private void bindTitle() {
		String text = ViewUtils.getFormattedString(data.gameName, context);
		titleView.setText(text);
	}

	private void bindTimer() {
		String tag = "DailyGiveawayComingSoonFragment";
		// Passes the game start time, the four text views and the base class countdownTimer to
		// ViewUtils, which does the countdown work under this tag.
		ViewUtils.updateCountdown(data.gameStart, tag, context, startView, endView, statusView, descriptionView, countdownTimer);
	}
}
