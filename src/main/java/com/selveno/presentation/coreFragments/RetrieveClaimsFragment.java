/*
 * Lets the user enter a claim number and fetch that claim. The fetched claim model is published on
 * claimModelSubject, and a failed fetch shows an error banner. onCreate gets services from
 * ServiceLocator, casts the host activity to ValidationListener and reads an optional
 * "transferCode" argument, and onCreateView only inflates the layout. Each onResume refreshes
 * access, then finds views and binds listeners and fonts. A search attaches one-shot listeners to
 * the repository's claim and error streams before fetching. Without claim access, an information
 * banner is shown and its clicks are published on bannerClicks.
 */
package com.selveno.presentation.coreFragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.Analytics;

import bindings.TextChangeObservable;

import callbacks.ActionCallback;

import claimui.ColorIds;
import claimui.IconIds;
import claimui.LayoutIds;
import claimui.StringIds;
import claimui.ViewIds;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.claims.ClaimModelData;

import api.ValidationListener;

import app.locator.ServiceLocator;

import rx.Subscription;

import app.contractor.ClaimRepository;
import app.contractor.EntitlementPopUpController;

import subjects.Subject2;

import preferences.AppPreferences;
import app.contractor.web.FontLoader;
import app.contractor.web.Utility;

public class RetrieveClaimsFragment extends BaseFragment {

	private View rootView;

	/**
	 * The host activity, cast in onCreate; a host that does not implement ValidationListener makes
	 * that cast throw ClassCastException.
	 */
	public ValidationListener navigation;
	private EditText claimNumberField;
	private TextView headerText;
	private Button searchButton;
	private ImageButton clearButton;
	private TextView messageText;
	private LinearLayout messageBanner;
	private ClaimRepository claimsService;
	/**
	 * Refreshed from hasClaimAccess on each onResume; it decides whether the information banner
	 * appears and whether the search button can ever be enabled.
	 */
	private boolean canImport;
	private Typeface typeface;
	private EntitlementPopUpController progressIndicator;
	/**
	 * Emits true each time the information banner is clicked.
	 */
	public Subject2<Object> bannerClicks;
    /**
     * Receives the claimModel of each successful fetch.
     */
    public Subject2<Object> claimModelSubject;
    /**
     * Set by each search and cleared of its listener by whichever of the two callbacks fires
     * first; onDestroy unsubscribes a fetch still pending.
     */
    Subscription claimSubscription;
	Subscription errorSubscription;
	private Subscription textChangeSubscription;
	/**
	 * Optional claim number from the arguments, used to prefill the field.
	 */
	private String transferCode;

	@Override
	protected int getLayoutId() {
		return LayoutIds.fragment_retrieve_claims;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		claimsService = ServiceLocator.get(ClaimRepository.class);
		progressIndicator = ServiceLocator.get(EntitlementPopUpController.class);
		AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
		typeface = FontLoader.getRegularFont(getActivity());
		navigation = (ValidationListener)getActivity();
		bannerClicks = Subject2.create();
        claimModelSubject = Subject2.create();

		// Copies the argument only when both the bundle and the string are present, so
		// transferCode stays null otherwise.
		if(this.getArguments() != null && this.getArguments().getString("transferCode") != null){
			this.transferCode = this.getArguments().getString("transferCode");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(this.getLayoutId(), container, false);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the text watcher here because each onResume creates a new one in
		// setupSearchField, so resume cycles do not pile up watchers.
		if(textChangeSubscription != null){
			textChangeSubscription.unsubscribe();
			textChangeSubscription = null;
		}
	}

	@Override
	public void onDestroy() {
		// Unsubscribing a pending search means a late result or error no longer reaches this
		// fragment's callbacks after destruction.
		if(claimSubscription != null){
			claimSubscription.unsubscribe();
		}
		if(errorSubscription != null){
			errorSubscription.unsubscribe();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		navigation.onFailure("RetrieveClaimsFragment");
		canImport = claimsService.hasClaimAccess();
		// setupViews must run first because it assigns headerText and claimNumberField, which
		// applyTypeface uses.
		setupViews();
		applyTypeface();

		Analytics.trackScreen("Warranty Claim Import");
	}

	private void retrieveClaim(final String claimNumber) {
		// Both listeners are attached before fetchClaim is called, so an early result is not
		// missed. Both are unsubscribed after the first event on either one.
		claimSubscription = claimsService.claimsObservable.subscribe(new ActionCallback<Object>(){
            @Override
            public void call(Object o) {
                claimSubscription.unsubscribe();
                errorSubscription.unsubscribe();
                progressIndicator.dismissCurrentWaiting();
                // The claim stream's payload is cast to ClaimModelData; any other type would throw
                // ClassCastException here.
                ClaimModelData claimModelData = (ClaimModelData)o;
                claimModelSubject.onNext(claimModelData.claimModel);
            }
        });

		errorSubscription = claimsService.errorObservable.subscribe(new ActionCallback<Object>(){
			@Override
			public void call(Object o) {
				errorSubscription.unsubscribe();
				claimSubscription.unsubscribe();
				progressIndicator.dismissCurrentWaiting();
				final String error404 = "404";
				String err = (String)o;
				// Any error text containing "404", such as "HTTP 404 Not Found", picks the
				// not-found message; every other error gets the generic retrieval message.
				if(err.contains(error404)){
					showMessage(getActivity().getResources().getString(StringIds.claim_not_found));
				}else{
					showMessage(getActivity().getResources().getString(StringIds.claim_retrieval_error));
				}
			}
		});

		// The waiting indicator is dismissed by whichever callback fires first.
		progressIndicator.showWaiting(getActivity());
		claimsService.fetchClaim(claimNumber);
	}

	private void setupSearchField() {
		clearButton = (ImageButton)rootView.findViewById(ViewIds.clear_button);
		clearButton.setVisibility(View.GONE);
		headerText = (TextView) rootView.findViewById(ViewIds.header_text);
		claimNumberField = (EditText)rootView.findViewById(ViewIds.claim_number_field);
		// Sets the text class with the caps flag, so the keyboard suggests upper-case input; it
		// does not change what the user can type.
		claimNumberField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		// Prefills the field and puts the caret at the end, so for "AB12" the selection is 4.
		if(transferCode!= null && !transferCode.isEmpty()) {
            claimNumberField.setText(transferCode);
            claimNumberField.setSelection(transferCode.length());
        }

		textChangeSubscription = TextChangeObservable.from(claimNumberField).subscribe(new ActionCallback<CharSequence>(){
			@Override
			public void call(CharSequence charSequence) {
				updateClearButton(clearButton, charSequence.toString());
				// Search is enabled only for non-empty text with claim access; typing "A" without
				// access leaves it disabled.
				searchButton.setEnabled(charSequence.toString().length() > 0 && canImport);
			}
		});

		claimNumberField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus change the clear button shows only when focused with text, while the
				// text-change callback shows it for any non-empty text.
				clearButton.setVisibility(hasFocus && claimNumberField.getText().length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				claimNumberField.setText("");
			}
		});
	}

	private void applyTypeface(){
		headerText.setTypeface(typeface);
		claimNumberField.setTypeface(typeface);
	}

	
	@SuppressLint("NewApi")
	private void setupViews() {
		messageBanner = (LinearLayout) rootView.findViewById(ViewIds.message_banner);
		messageText = (TextView)rootView.findViewById(ViewIds.message_text);

		// Shown again on every resume while access is missing.
		if(!canImport){
			showDefaultMessage();
		}
		
		searchButton = (Button) rootView.findViewById(ViewIds.search_button);
		// Starts disabled; only the text-change callback enables it.
		searchButton.setEnabled(false);
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Guards only against empty text; input is not trimmed, so "  " is still sent.
				if(!claimNumberField.getText().toString().isEmpty()){
					retrieveClaim(claimNumberField.getText().toString());
				}
			}
		});
		
		setupSearchField();
	}
	
	/**
	 * Takes an ImageView, which also accepts the ImageButton passed in.
	 */
	private void updateClearButton(ImageView clearButton, String text) {
		clearButton.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
	}
	
	@SuppressLint("NewApi")
	private void showMessage(String message){
		messageText.setText(message);
		messageText.setTypeface(typeface);
		messageText.setTextColor(Utility.getColorCompat(getActivity(), ColorIds.error_text));
		messageBanner.setVisibility(View.VISIBLE);
		messageBanner.setBackgroundColor(Utility.getColorCompat(getActivity(), ColorIds.error_background));
		// setElevation needs API 21, which is why this method suppresses the NewApi lint.
		messageBanner.setElevation(6f);
		ImageView errorView = (ImageView)messageBanner.findViewById(ViewIds.banner_icon);
		errorView.setImageResource(IconIds.ic_banner);
		errorView.setVisibility(View.VISIBLE);
		errorView.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.error_text));
		ImageButton closeButton = (ImageButton)messageBanner.findViewById(ViewIds.banner_close_button);
		closeButton.setImageResource(IconIds.ic_close);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.error_text));
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageBanner.setVisibility(View.GONE);
			}
		});
		// The banner is made non-clickable because it may still carry the listener set by
		// showDefaultMessage, which publishes on bannerClicks.
		messageBanner.setClickable(false);
	}

	@SuppressLint("NewApi")
	private void showDefaultMessage(){
		// Builds HTML from prefix, the link text wrapped in a font tag with the link colour, and
		// suffix; Utility.setHtmlText renders it into messageText.
		String linkText = getActivity().getResources().getString(StringIds.import_access_prefix) + " <font color="+getResources().getString(StringIds.link_color)+"> "+getResources().getString(StringIds.import_access_link)+"</font> "+getActivity().getResources().getString(StringIds.import_access_suffix);
		Utility.setHtmlText(messageText, linkText);

		messageText.setTypeface(typeface);
		messageText.setTextColor(Utility.getColorCompat(getActivity(), ColorIds.info_text));
		messageBanner.setVisibility(View.VISIBLE);
		// Clickable here so the listener below can publish banner clicks.
		messageBanner.setClickable(true);
		messageBanner.setBackgroundColor(Utility.getColorCompat(getActivity(), ColorIds.info_background));
		messageBanner.setElevation(6f);
		ImageView errorView = (ImageView)messageBanner.findViewById(ViewIds.banner_icon);
		errorView.setImageResource(IconIds.ic_banner);
		errorView.setVisibility(View.VISIBLE);
		errorView.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.info_text));
		ImageButton closeButton = (ImageButton)messageBanner.findViewById(ViewIds.banner_close_button);
		closeButton.setImageResource(IconIds.ic_close);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setColorFilter(Utility.getColorCompat(getActivity(), ColorIds.info_text));
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageBanner.setVisibility(View.GONE);
			}
		});
		messageBanner.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bannerClicks.onNext(true);
			}
		});
	}


}
