package com.lornelix.presentation.coreFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import logging.Logger;

import app.locator.ServiceLocator;

import preferences.AppPreferences;

import resources.ViewIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.StyleIds;

/**
 * AddToCartDialogFragment is a custom DialogFragment that shows a product's id and description.
 */
public class AddToCartDialogFragment extends DialogFragment {

	private static String TAG = AddToCartDialogFragment.class.getSimpleName();
	private String productId, productDescription, searchType;

	/**
	 * Arguments go into a Bundle so they survive the fragment being recreated. onCreateDialog
	 * reads them back under the same three keys, so a key renamed in one place must be renamed in
	 * the other.
	 */
	public static AddToCartDialogFragment newInstance(String productId, String productDescription, String searchType) {
		AddToCartDialogFragment fragment = new AddToCartDialogFragment();
		Bundle args = new Bundle();
		args.putString("addToCartProductId", productId);
		args.putString("addToCartProductDescription", productDescription);
		args.putString("addToCartSearchType", searchType);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * runSearchForType executes switch based on String passed into fragment, and sets the saved search state
	 * of that search type to false, or logs and dismisses the dialog for an unknown type.
	 */
	private void runSearchForType() {
		// Only these four strings reset a saved search state to false; any other value is logged
		// and the dialog is dismissed. searchType must be non-null here, because switching on a
		// null String throws NullPointerException.
		switch (searchType) {
			case "addToCartProductSearch":
			ServiceLocator.get(AppPreferences.class).setProductSearchState(getActivity(), false);
			break;
			case "addToCartPartsSearch":
			ServiceLocator.get(AppPreferences.class).setPartsSearchState(getActivity(), false);
			break;
			case "addToCartAssociatedProductSearch":
			ServiceLocator.get(AppPreferences.class).setAssociatedProductSearchState(getActivity(), false);
			break;
			case "addToCartSupersedesSearch":
			ServiceLocator.get(AppPreferences.class).setSupersedesSearchState(getActivity(), false);
			break;
			default:
			ServiceLocator.get(Logger.class).log(TAG,'v',"Incorrect SearchType passed into DialogFragment");
			dismiss();
			break;
		}
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

		// With no arguments the three fields stay null.
		if (getArguments() != null) {
			productId = getArguments().getString("addToCartProductId");
			productDescription = getArguments().getString("addToCartProductDescription");
			searchType = getArguments().getString("addToCartSearchType");
		}

		//Creating AlertDialog Builder and requesting window
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(),
			StyleIds.AlertDialogTheme);

		//Inflating the custom views
		View content = requireActivity().getLayoutInflater().inflate(LayoutIds.dialog_add_to_cart, null);
		TextView productNameTop = content.findViewById(ViewIds.text_product_id);
		TextView productDescriptionTop = content.findViewById(ViewIds.text_product_description);

		//Setting the product id and description
		productNameTop.setText(productId);
		productDescriptionTop.setText(productDescription);

		//Setting the view to the builder
		builder.setView(content)

			//Sets positive button, which dismisses the dialog
			.setPositiveButton(StringIds.add_to_cart_positive_button, new DialogInterface.OnClickListener() {
				// The positive button only closes the dialog and leaves every saved search state
				// untouched.
				public void onClick(DialogInterface dialogInterface, int i) {
					dismiss();
				}
			})

			//Sets negative button, which runs the search for the search type
			.setNegativeButton(StringIds.add_to_cart_negative_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					runSearchForType();
				}
			});

		AlertDialog dialog = builder.create();
		// Window features must be requested before the dialog's content is shown.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Used to set buttons contentDescription to be available for accessibility
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				AlertDialog myDialog = (AlertDialog) dialog;
				myDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
					.setContentDescription(getString(StringIds.add_to_cart_negative_description));
				myDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					.setContentDescription(getString(StringIds.add_to_cart_positive_description));
			}
		});
		return dialog;
	}
}
