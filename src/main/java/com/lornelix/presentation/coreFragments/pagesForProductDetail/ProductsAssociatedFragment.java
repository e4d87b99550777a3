/*
 * Lists products related to the current one in a RecyclerView, using a product list and an
 * optional inventory map taken from the fragment arguments. Item clicks open product details.
 * Inventory clicks either request an add-to-cart through addToCartSubject, emit on
 * loginRequiredSubject, or open branch information. Adapter subscriptions are created in onResume
 * and released in onPause, and the host listener is notified at both points. When a preference is
 * on, an add-to-cart dialog for the first product appears as the view is created.
 */
package com.lornelix.presentation.coreFragments.pagesForProductDetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.repository.RelayState;

import app.locator.ServiceLocator;

import com.es.CEdev.framework.BaseFragment;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.lornelix.presentation.coreFragments.AddToCartDialogFragment;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;

import app.deeplink.BrandCode;

import api.ValidationListener;

import app.supersedes.ProductsAdapter;

import app.usecase.BranchIdUseCase;

import app.contractor.web.ProductNumberUtils;
import preferences.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import ui.AppNavigator;

import n3.ViewIds;
import n3.LayoutIds;

import rx.Subscription;

import app.products.ProductModel;

import reactive.EventSubject;

import callbacks.ActionCallback;

import config.AppConstants;

public class ProductsAssociatedFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ProductsAdapter productsAdapter;
    private View rootView;
    private Subscription productClickSubscription;
    private Subscription inventorySubscription;
    private ArrayList<ProductModel> products;
    private LinkedHashMap<String, DataInventory> inventory;
    /**
     * Emits null when an add-to-cart is attempted while logged out.
     */
    public EventSubject<Object> loginRequiredSubject;
    /**
     * Emits a list of parameter maps, each holding one item, when a logged-in account may add to
     * cart.
     */
    public EventSubject<Object> addToCartSubject;


    ValidationListener host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (ValidationListener) getActivity();

        // Arguments must be present and must hold a non-null product list, because onCreateView
        // reads it directly; the inventory may be absent.
        products    = (ArrayList<ProductModel>) getArguments().getSerializable("producsAssociatedKey");
        inventory   = (LinkedHashMap<String, DataInventory>) getArguments().getSerializable("producsAssociatedInventoryKey");

        loginRequiredSubject = EventSubject.create();
        addToCartSubject = EventSubject.create();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_products_associated;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.recyclerView = rootView.findViewById(ViewIds.associated_products_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getActivity().getApplicationContext());
        this.recyclerView.setLayoutManager(mLayoutManager);

        // The adapter with inventory is used only when an inventory map was supplied.
        productsAdapter = this.inventory != null ? new ProductsAdapter(this.getActivity(), products, inventory) : new ProductsAdapter(this.getActivity(), products);
        this.recyclerView.setAdapter(productsAdapter);

        // Show the add-to-cart popup when it is enabled and there is a product to offer
        if(ServiceLocator.get(AppPreferences.class).getShowProdsPopup(this.getActivity()) && !products.isEmpty()){
            showAddToCartPopup();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // These subscriptions exist only after onResume, which the lifecycle always runs before
        // onPause.
        productClickSubscription.unsubscribe();
        inventorySubscription.unsubscribe();
        host.onSuccess("ProductsAssociatedFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        productClickSubscription = productsAdapter.productClicks.subscribe(new ActionCallback<ProductModel>() {
            @Override
            public void call(ProductModel productModel) {
                openProductDetails(productModel.productNumber);
            }
        });

        //handle inventory
        inventorySubscription = productsAdapter.inventoryClicks.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object cartCount) {
                //handling logic for CartCount & Show Branch Details
                if ((cartCount instanceof ProductModel && !((ProductModel)cartCount).requiresBranchContact)) {
                    //Handle request to add to cart
                    ArrayList<HashMap<String, String>> args = new ArrayList<>();
                    args.add(buildCartParams(cartCount));
                    requestAddToCart(args);
                } else if (cartCount instanceof ProductModel && getActivity() != null) {
                    //Handle request to open branch details
                    Intent intent = ServiceLocator.get(AppNavigator.class).branchInformationIntent(getActivity());
                    // The branch shown is the one returned by BranchIdUseCase, not one taken from
                    // the product.
                    String branchId = ServiceLocator.get(BranchIdUseCase.class).invoke();
                    intent.putExtra("currentFragment", ("branchDetails"));
                    intent.putExtra("branchDetailsId", branchId);
                    startActivity(intent);
                }
            }
        });
        host.onFailure("ProductsAssociatedFragment");
    }

    private void requestAddToCart(ArrayList<HashMap<String, String>> args) {
        // A logged-out user triggers the login event; a logged-in account without canAddToCart
        // gets no event at all.
        if (!ServiceLocator.get(RelayState.class).isLoggedIn()) {
            loginRequiredSubject.onNext(null);
        }
        else if (ServiceLocator.get(RelayState.class).getAccount().canAddToCart) {
            addToCartSubject.onNext(args);
        }
    }

    private HashMap<String, String> buildCartParams(Object cartCount) {
        // The caller only passes ProductModel instances, but null still yields an empty map rather
        // than failing on the cast.
        if (cartCount == null) return new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("qty", "1");
        params.put("product_id", ((ProductModel) cartCount).productNumber);
        // region_code is added only for the CE brand, for example qty=1, product_id=ABC and
        // region_code taken from RelayState.
        if (AppConstants.brandCode.equals(BrandCode.CE.toString())) {
            params.put("region_code", ServiceLocator.get(RelayState.class).getRegionCode(true));
        }
        return params;
    }

    private void openProductDetails(String productNumber) {
        Intent intent = new Intent(this.getActivity(), ProductDetailsFragmentActivity.class);
        intent.putExtra("productDetailsHeilerNum", productNumber);
        intent.putExtra("currentFragment", ("productDetails"));
        this.getActivity().startActivity(intent);
    }

    private void showAddToCartPopup(){

        // The caller checks that the list is not empty, so index 0 exists.
        ProductModel product = this.products.get(0);

        String productNumber = ProductNumberUtils.getProductNumber(product);

        AddToCartDialogFragment associatedProductFragment = AddToCartDialogFragment.newInstance(productNumber, product.productName,
                "addToCartAssociatedProductSearch");

        // The same string is used as the dialog's source argument and as its fragment manager tag.
        associatedProductFragment.show(getActivity().getSupportFragmentManager(), "addToCartAssociatedProductSearch");
    }
}
