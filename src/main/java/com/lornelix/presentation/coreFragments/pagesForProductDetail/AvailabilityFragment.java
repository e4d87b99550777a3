/*
 * Shows one product's name, SKU and image above a list of per-branch availability rows, and opens
 * a full-screen zoom popup when the image is tapped. onCreate looks up the controller and treats
 * the host activity as a ValidationListener; onCreateView finds the views. Each onResume first
 * installs an adapter built from the caller-supplied inventory, then subscribes to the
 * controller's success and error subjects and asks it for inventory across branches. A successful
 * reply rebuilds the adapter with the returned branches appended, and onPause drops both
 * subscriptions. The public fields must be filled in before the fragment resumes, because
 * bindViews and buildRows read them without checks.
 */
package com.lornelix.presentation.coreFragments.pagesForProductDetail;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contractor.ProductDetailController;
import app.contractor.BranchRepository;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.contractor.web.LocationProvider;
import app.supersedes.BranchAdapter;

import logging.Logger;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.productDetail.inventorySuccess.BranchInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;

import availability.AvailabilityStatus;

import api.ValidationListener;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import callbacks.ActionCallback;

import models.InventoryRow;

import rx.Subscription;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class AvailabilityFragment extends BaseFragment {

	public String productName;
	public String imageUrl;
	public String productId;
	/**
	 * Supplies the alias branches, the current branch and the summary used by every header row; a
	 * null here makes buildRows throw on the first resume.
	 */
	public DataInventory inventory;

	private ImageView imageView;
	private TextView nameView;
	private TextView skuView;
	private RecyclerView recyclerView;
	private Context context;
	private Typeface typeface;
	private View rootView;
	private BranchAdapter adapter;
	private ValidationListener listener;
	private ProductDetailController controller;
	/**
	 * Its foreground alpha works as a dimmer: 0 is clear and 120 (out of 255) dims the screen
	 * while the zoom popup is open.
	 */
	private FrameLayout overlay;

	// ----------------------------------------------
	// before activity is created
	// ----------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		rootView = inflater.inflate(getLayoutId(), container, false);
		typeface = FontLoader.getRegularFont(getActivity().getApplicationContext());

		skuView = (TextView) rootView.findViewById(ViewIds.product_sku);

		LinearLayout stub1 = (LinearLayout) rootView.findViewById(ViewIds.info_layout);
		LinearLayout stub2 = (LinearLayout) rootView.findViewById(ViewIds.detail_layout);

		nameView = (TextView) rootView.findViewById(ViewIds.product_name);
		imageView = (ImageView) rootView.findViewById(ViewIds.product_image);
		ImageView imageStub = (ImageView) rootView.findViewById(ViewIds.secondary_image);
		recyclerView = (RecyclerView) rootView.findViewById(ViewIds.branch_list);
		overlay = (FrameLayout) rootView.findViewById(ViewIds.frame_overlay);
		overlay.getForeground().setAlpha(0);


		// Any touch on the overlay clears the dim; returning false leaves the event unconsumed so
		// it can still reach other views.
		overlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				overlay.getForeground().setAlpha(0);
				return false;
			}
		});

		applyFonts();
		return rootView;
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.fragment_availibility;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The cast means the host activity must implement ValidationListener, or onCreate throws
		// ClassCastException.
		listener = (ValidationListener) getActivity();
		controller = ServiceLocator.get(ProductDetailController.class);
	}

	@Override
	public void onResume() {
		super.onResume();
		listener.onFailure(getTag());
		// Views and the first adapter are set up before loadInventory subscribes, so showBranches
		// always finds recyclerView ready for its adapter swap.
		bindViews();
		loadInventory();

	}

	public void showPopup(View anchorView) {
		overlay.getForeground().setAlpha(120);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View popupView = inflater.inflate(LayoutIds.image_zoom_popup, null);
		// MATCH_PARENT in both directions makes popupView fill the window, so a tap on
		// popup_outside, which dismisses it, lands around the enlarged image.
		final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				overlay.getForeground().setAlpha(0);
			}
		});

		LinearLayout outSide = (LinearLayout) popupView.findViewById(ViewIds.popup_outside);
		outSide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		ImageView expandIV = (ImageView) popupView.findViewById(ViewIds.popup_image);

		ServiceLocator.get(ImageLoader.class).loadUrl(context, imageUrl, expandIV);
		// A focusable PopupWindow takes key events, so the back key dismisses it, and the dismiss
		// listener then clears the dim.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		int location[] = new int[2];
		// Get the View's(the one that was clicked in the Fragment) location
		anchorView.getLocationOnScreen(location);
		// Using location data, display the popup window
		popupWindow.showAtLocation(rootView.<View>findViewById(ViewIds.frame_overlay), Gravity.CENTER, 0, 0);
	}

	private void bindViews() {
		// Turns the HTML entity into a literal quote, e.g. 12&quot; Pipe becomes 12" Pipe; a null
		// productName throws here.
		nameView.setText(productName.replace("&quot;", "\""));
		// The label text is joined straight onto productId with no separator added here.
		skuView.setText(context.getResources().getString(StringIds.sku_label) + this.productId);
		ServiceLocator.get(ImageLoader.class).loadUrl(context, imageUrl, imageView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopup(imageView);
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// With an empty list the first adapter shows the alias section in full plus an
		// all-branches header that has no rows under it, until the reply arrives.
		ArrayList<BranchInventory> list = new ArrayList<BranchInventory>();
		adapter = new BranchAdapter(getActivity(), buildRows(list));
		recyclerView.setAdapter(adapter);
	}


	private void loadInventory() {
		// The callback unsubscribes itself on its first delivery, so each resume handles at most
		// one inventory result.
		inventorySubscription = controller.allBranchesInventorySubject.subscribe(new ActionCallback<SuccessResultsInventory>() {
			@Override
			public void call(SuccessResultsInventory inventory) {

				inventorySubscription.unsubscribe();
				// Only the first result's branches are shown; an empty result list or branch list
				// is just logged and the earlier alias-only list stays on screen.
				if (inventory.results.isEmpty() == false) {
					if (inventory.results.get(0).branches.isEmpty() == false) {
						showBranches(inventory.results.get(0).branches);
					} else {
						ServiceLocator.get(Logger.class).write(getTag(), 'e', ("Emtpy branches coming for all branches section"));
					}
				} else {
					ServiceLocator.get(Logger.class).write(getTag(), 'e', ("Emtpy inventory response for all branches section"));
				}
			}
		});
		errorSubscription = controller.allBranchesInventoryError.subscribe(new ActionCallback<Throwable>() {
			@Override
			public void call(Throwable inventory) {
				// Only the error subscription is dropped here; the success subscription stays
				// until a result arrives or onPause runs.
				errorSubscription.unsubscribe();
				ServiceLocator.get(Logger.class).writeWithFlag(getTag(), 'e', "Emtpy inventory for all branches section", true);
			}
		});

		String productIds[] = {productId};

		// Limits the request to the AVAILABLE status, so the list is meant to hold only branches
		// that report stock.
		String availabilityStatuses[] = {AvailabilityStatus.AVAILABLE.toString()};
		Location location = ServiceLocator.get(LocationProvider.class).getLastLocation();

		// Reads the user's branch id from the settings map; a missing key gives a null entry and a
		// non-String value throws ClassCastException.
		String branchIds[] = {(String) ServiceLocator.get(BranchRepository.class).getSettings().get("my_branch_id")};
		controller.requestInventoryAllBranches(location, branchIds, productIds,
				availabilityStatuses, true, true, false, 2000000000);
	}

	Subscription inventorySubscription;
	Subscription errorSubscription;

	private void showBranches(List<BranchInventory> children) {

		// A fresh adapter replaces the old one rather than updating it, so the whole list is
		// rebuilt from buildRows.
		adapter = new BranchAdapter(getActivity(), buildRows(children));
		recyclerView.setAdapter(adapter);

	}

	// Current branch goes first in the alias section, followed by the given branches
	private List<InventoryRow> buildRows(List<BranchInventory> children) {

		// The alias header text is two string resources joined by a single space.
		String aliasAttributes = getActivity().getResources().getString(StringIds.alias_header_prefix) + " " + getActivity().getResources().getString(StringIds.alias_header_suffix);
		// This inserts into a copy of inventory.branches, so inventory must be set before the
		// fragment resumes.
		List<BranchInventory> aliasBranches = new ArrayList<>(inventory.branches);
		// Index 0 puts the current branch ahead of the copied branches, leaving inventory.branches
		// itself unchanged.
		aliasBranches.add(0, inventory.currentBranch);
		List<InventoryRow> alias = createRows(aliasBranches, aliasAttributes, false, true, false);
		// The flags on the two sections are opposite: the alias section has isAlias set and the
		// others off, and the all-branches section has moreRequired and showDetails set.
		List<InventoryRow> branchComes = createRows(children, getActivity().getResources().getString(StringIds.all_branches_header), true, false, true);
		// LinkedHashSet keeps first-seen order, so alias rows stay ahead of all-branch rows, and
		// it drops any row that InventoryRow.equals treats as a duplicate of an earlier one.
		LinkedHashSet hs = new LinkedHashSet();
		hs.addAll(alias);
		hs.addAll(branchComes);
		List<InventoryRow> temp = new ArrayList<>();
		temp.addAll(hs);
		return temp;
	}


	// The first row is the section header, one row per branch follows
	private List<InventoryRow> createRows(List<BranchInventory> children, String title, boolean moreReq, boolean isAlias, boolean showDetails) {


		// The header row alone holds the section flags and inventory.summary; its availability is
		// the text true or false taken from showDetails.
		InventoryRow item2 = new InventoryRow();
		item2.title = title;
		item2.isAlias = isAlias;
		item2.isHeader = true;
		item2.moreRequired = moreReq;
		item2.showDetails = showDetails;
		item2.summary = inventory.summary;
		item2.availability = String.valueOf(showDetails);

		List<InventoryRow> temp = new ArrayList<>();
		temp.add(item2);

		// Each branch gives one row, so three branches make four rows including the header; branch
		// rows keep the section title but their alias and detail flags are not set here.
		for (BranchInventory chil : children) {
			InventoryRow item3 = new InventoryRow();
			item3.title = title;
			item3.isHeader = false;
			item3.branchName = chil.name;
			item3.branchAddress = chil.address;
			item3.availability = chil.availability;

			temp.add(item3);

		}

		return temp;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener hears onSuccess on pause, paired with the onFailure call made on each
		// resume.
		listener.onSuccess(getTag());
		// Both subscriptions are unsubscribed even if their callbacks already did so, so no
		// callback reaches the views after pause.
		inventorySubscription.unsubscribe();
		errorSubscription.unsubscribe();
	}

	// ----------------------------------------------
	// self-maintained methods
	// ----------------------------------------------

	private void applyFonts() {
		nameView.setTypeface(typeface);
		skuView.setTypeface(typeface);
		// The SKU view is made visible here, when the fonts are applied in onCreateView, so it is
		// shown before bindViews fills in its text.
		skuView.setVisibility(View.VISIBLE);
	}
}
