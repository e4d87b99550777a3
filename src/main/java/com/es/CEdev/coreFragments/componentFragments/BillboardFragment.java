package com.es.CEdev.coreFragments.componentFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.contractor.web.AppUtils;
import app.contractor.web.DeepLinkLauncher;
import app.contractor.web.ImageLoader;

import billboard.BillboardHelper;
import billboard.BillboardListener;

import com.es.CEdev.framework.BillboardBaseFragment;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

/**
 * Fragment that shows a billboard image and opens its link when clicked
 */
public class BillboardFragment extends BillboardBaseFragment implements BillboardListener {

	/**
	 * Assigned in onCreateView; the click listener is attached to it only when a real image URL is
	 * present.
	 */
	private ImageView imageView;

	BillboardHelper bbHelper;

	@Override
	protected int getLayoutResId() {
		return LayoutIds.fragment_billboard;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper takes this fragment as its listener. The arguments are parsed right after, so
		// getArguments() must be non-null.
		bbHelper = new BillboardHelper(this);
		Bundle args = getArguments();
		bbHelper.parseArguments(args);
		bbHelper.setDimensions(billboardWidth, billboardHeight);
		bbHelper.initialize(getActivity(), billboardId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
		imageView = (ImageView)v.findViewById(ViewIds.billboard_image);

		//create image loader
		imageLoader = new ImageLoader(getActivity());

		//check image url
		if(imageUrl.equals("-1")) {
			//show default image
			imageLoader.loadResource(getActivity().getApplicationContext(), DrawableIds.billboard_placeholder, imageView);
		}
		else {
			//load actual image
			imageLoader.loadUrlWithWidth(getActivity().getApplicationContext(), imageUrl, imageView, imageWidth);

			//add a click listener that opens the billboard link
			imageView.setOnClickListener(clickListener);
		}

		//size the view for the billboard
		AppUtils.fitViewToScreen(getActivity(), imageView, billboardWidth, billboardHeight);

		return v;
	}

	/*****************************************************************/

	/**
	 * On click, open the billboard link
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//does this link exist?
			if(linkUrl==null || linkUrl.isEmpty())
				return;

			//open in the browser if requested
			if(openInBrowser) {
				DeepLinkLauncher.openUrlInBrowser(getActivity(), linkUrl);
				return;
			}

			//if ce deep link, open deep link (internal - in app)
			if(DeepLinkLauncher.isLaunchCeLink(linkUrl)) {
				DeepLinkLauncher.launchDeepLink(linkUrl, getActivity());
			}
			//open external page
			else {
				// Play Store links open the store itself, not the given URL.
				if (DeepLinkLauncher.isPlayStoreLink(linkUrl))
					DeepLinkLauncher.openPlayStore(getActivity());
				else
					DeepLinkLauncher.openWebViewWithUrl(getActivity(), linkUrl);
			}
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
