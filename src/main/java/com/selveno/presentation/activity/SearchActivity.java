/*
 * Runs the search screen. It turns incoming deep links into a search mode or a direct detail
 * screen, starts barcode scanning once the camera permission is held, and navigates to product
 * details, parts lists or documents when a search yields a single hit or the user picks a result.
 * searchMode, inherited from the base activity, decides which type onSearchResultSelected casts
 * each result to and which analytics event a scan logs. Result subscriptions are opened in
 * onResume and dropped in onPause. For outdoor-model searches it chains a product-details fetch
 * into an ahri match search and then opens the match results.
 */
package com.selveno.presentation.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import android.widget.Toast;

import com.es.CE.R;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.presentation.activity.landingpage.HomePageActivity;
import com.es.CEdev.base.BaseActivity2;
import landing.LandingType;
import logging.Logger;
import com.es.CEdev.managers.CartManager;
import com.es.CEdev.managers.PartsListStore;
import com.es.CEdev.models.ahri.response.AhriResponse;
import items.DocumentItem;
import com.es.CEdev.models.documents.DocumentList;
import com.es.CEdev.models.documents.DocumentSearchResult;
import com.es.CEdev.models.partslist.PartsListCriteria;
import com.es.CEdev.models.partslist.ProductList;
import com.es.CEdev.models.partslist.search.PartsListSearchResult;
import com.es.CEdev.models.productdetails.response.ProductData;
import com.es.CEdev.models.productdetails.response.ProductDetails;
import com.es.CEdev.models.ahriproduct.info.AhriProductInfo;
import com.es.CEdev.models.products.search.ProductSearchResults;
import com.es.CEdev.utils.AppServices;
import app.contractor.web.AppUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SearchActivity extends BaseActivity2
{
    private Context appContext;
    private Activity activity;
    private Toolbar toolbar;
    private Logger logger;

    private static String TAG = "SearchActivity";

    /**
     * The product, details and docs subscriptions are created together in onResume and released
     * together by unsubscribeAll; the match and ahri pairs each live only until their first result
     * or error arrives.
     */
    rx.Subscription productSubscription;
    rx.Subscription detailsSubscription;
    private rx.Subscription matchSubscription;
    private rx.Subscription matchErrorSubscription;
    private rx.Subscription ahriMatchSubscription;
    private rx.Subscription ahriErrorSubscription;
    rx.Subscription docsSubscription;
    rx.Subscription branchSubscription;
    rx.Subscription extraSubscription;

    @Override
    protected int getToolbarId()
    {
        return R.id.default_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Deep links are handled before super.onCreate, so searchMode and deepLinkLaunch already
        // hold the link's values when the base class's onCreate runs; a detail-type link starts
        // its target activity from here.
        if (isDeepLink())
        {
            handleDeepLink(getIntent().getData());
        }

        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        activity = this;
        currentActivity = this;
        logger = AppServices.getInstance().getLogger(appContext);

        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);
        setBackButtonEnabled(false);

        // These three subscriptions are made once per creation and, unlike the result
        // subscriptions, are not released in onPause.
        subscribeToBranchChanges();

        subscribeToCameraRequests();

        subscribeToBranchRequests();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Returning here, including from the scanner started by startBarcodeScan, clears the flag
        // that startBarcodeScan set.
        scanInProgress = false;

        // Paired with unsubscribeAll in onPause, so single-result navigation only reacts while
        // this screen is in the foreground.
        subscribeToSearchResults();
    }

    private void subscribeToCameraRequests()
    {
        // Any emission on cameraSubject leads to a scan; without the camera permission the request
        // is made instead, and onRequestPermissionsResult starts the scan once it is granted.
        cameraSubject.subscribe(new rx.functions.Action1<Object>()
        {
            @Override
            public void call(Object o)
            {
                if (!(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED))
                {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
                }
                else
                {
                    startBarcodeScan();
                }
            }
        });
    }

    private void subscribeToBranchRequests()
    {
        branchSubject.subscribe(new rx.functions.Action1<Object>()
        {
            @Override
            public void call(Object o)
            {
                openBranchLookup();
            }
        });
    }

    private void startBarcodeScan()
    {
        scanInProgress = true;

        // Modes other than these three, such as searchOutdoorModel, start the scanner without
        // logging an event.
        if (searchMode.equalsIgnoreCase("searchProducts"))
        {
            AppUtils.logAnalyticsEvent(activity, "product barcode scan");
        }
        else if (searchMode.equalsIgnoreCase("searchBom"))
        {
            AppUtils.logAnalyticsEvent(activity, "parts list barcode scan");

        }
        else if (searchMode.equalsIgnoreCase("searchDocs"))
        {
            AppUtils.logAnalyticsEvent(activity, "document barcode scan");
        }

        Intent intent = new Intent(activity, ScannerActivity.class);
        // Request code 1 is also the code of the camera permission request; the two arrive through
        // different callbacks.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // an interrupted request delivers an empty result array
        if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED)
        {
            startBarcodeScan();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // onResume always runs before onPause, so the three result subscriptions that
        // unsubscribeAll releases exist by this point.
        unsubscribeAll();
    }

    @Override
    public void onAuthValidityChanged(Boolean isVerify)
    {
        logger.log(TAG, 'd', "User Authentication Validity: " + isVerify);
    }

    private void subscribeToSearchResults()
    {
        productSubscription = searchService.productSearchObservable.subscribe(new rx.functions.Action1<Object>()
        {
            @Override
            public void call(Object o)
            {
               // Each emission is cast to ProductSearchResults; only a list of exactly one product
               // leads straight to its details, while zero or several leave the user on the
               // results.
               ProductSearchResults productResults = (ProductSearchResults) o;
                if (productResults.getProducts().size() == 1)
                {
                    // Unsubscribing before navigating stops further emissions from opening details
                    // again while this screen is being left.
                    unsubscribeAll();
                    openProductDetails(productResults.getProducts().get(0));
                }
            }
        });

        // Parts lists and documents use the single-result callbacks below, which, unlike the
        // product handler, leave their subscriptions in place.
        detailsSubscription  = searchService.productListObservable.subscribe(singleProductCallback);

        docsSubscription = searchService.documentListObservable.subscribe(singleDocCallback);
    }

    /**
     * Casts each emission to ProductList and acts only when it holds exactly one item.
     */
    private rx.functions.Action1 singleProductCallback = new rx.functions.Action1()
    {
        @Override
        public void call(Object o)
        {
            ProductList productList = (ProductList)o;
            if (productList.items.size() == 1)
            {
                // only one parts list so no need for the parts list results.
                // pass the selection to the parts list store
                AppServices.getInstance().getPartsListStore(appContext).setCriteriaKey(productList.items.get(0).criteriaKey);
                openPartsList(productList.items.get(0));
            }
        }
    };

    /**
     * Casts each emission to DocumentList and acts only on a single document; its criteria key
     * goes to the cart manager, not the parts list store.
     */
    private rx.functions.Action1 singleDocCallback = new rx.functions.Action1()
    {
        @Override
        public void call(Object o)
        {
            DocumentList documentList  = (DocumentList)o;
            if (documentList.getDocuments().size() == 1)
            {
                // only one document so no need for the document results.
                // pass the document selection on before opening it
                AppServices.getInstance().getCartManager(appContext).setDocumentCriteriaKey(documentList.getDocuments().get(0).getCriteriaKey());
                openDocuments(documentList.getDocuments().get(0));
            }
        }
    };

    /**
     * The selected object's runtime type must match searchMode, since each branch casts it:
     * AhriProductInfo for products and outdoor models, PartsListSearchResult for parts lists,
     * DocumentSearchResult for documents. Modes are compared case-sensitively here, and any other
     * mode does nothing.
     */
    @Override
    public void onSearchResultSelected(Object context)
    {
        if (searchMode.equals("searchProducts"))
        {
            AhriProductInfo searchData = (AhriProductInfo) context;

            openProductDetails(searchData);

            // Products and outdoor models record their search term as the recent search, while
            // parts lists and documents record their criteria key.
            super.saveRecentSearch(searchData.getSearchTerm());
        }
        else if (searchMode.equals("searchBom"))
        {
            PartsListSearchResult partsListSearchResult = (PartsListSearchResult)context;

            super.saveRecentSearch(partsListSearchResult.criteriaKey);

            PartsListCriteria criteria = new PartsListCriteria();
            criteria.brandKey = partsListSearchResult.brandKey;
            criteria.modelDescription = partsListSearchResult.modelDescription;
            criteria.criteriaKey = partsListSearchResult.criteriaKey;

            PartsListStore partsStore = AppServices.getInstance().getPartsListStore(appContext);
            // The store is cleared before the new key is set, so nothing from an earlier parts
            // list remains in it.
            partsStore.clear();
            partsStore.setCriteriaKey(criteria.criteriaKey);

            openPartsList(criteria);
        }
        else if (searchMode.equals("searchDocs"))
        {
            DocumentSearchResult docListFromSearchResult = (DocumentSearchResult)context;

            super.saveRecentSearch(docListFromSearchResult.getCriteriaKey());

            // fill out criteria with basic information then save and pass off to the product docs fragment
            DocumentItem item = new DocumentItem();
            item.setCriteriaKey(docListFromSearchResult.getCriteriaKey());
            item.setDescription(docListFromSearchResult.getDescription());

            AppServices.getInstance().getCartManager(appContext).setDocumentCriteriaKey(item.getCriteriaKey());

            openDocuments(item);
        }
        else if (searchMode.equals("searchOutdoorModel"))
        {
            AhriProductInfo searchData = (AhriProductInfo) context;

            searchOutdoorModel(searchData);

            super.saveRecentSearch(searchData.getSearchTerm());
        }
    }

    /**
     * Subscribes to the cart manager's error and product-data subjects before calling
     * fetchProductDetails, so a subscriber exists before any response can arrive. Whichever
     * handler fires first drops both subscriptions, so one fetch produces one outcome, and the
     * loading indicator is turned off on error or when the product cannot be matched.
     */
    public void searchOutdoorModel(final AhriProductInfo productInfo)
    {
        final CartManager cartManager = AppServices.getInstance().getCartManager(appContext);

        matchErrorSubscription = cartManager.errorSubject.subscribe(new rx.functions.Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                matchSubscription.unsubscribe();
                matchErrorSubscription.unsubscribe();
                showLoading(false);
            }
        });

        matchSubscription = cartManager.productDataSubject.subscribe(new rx.functions.Action1<ProductData>()
        {
            @Override
            public void call(ProductData productData)
            {
                matchSubscription.unsubscribe();
                matchErrorSubscription.unsubscribe();

                final ProductDetails details = productData.getProductDetails();

                // Missing details or attributes end the flow silently; a product whose attribute
                // map has no Equipment Type entry is reported as not an outdoor unit.
                if (details == null || details.attributes == null)
                {
                    showLoading(false);
                }
                else
                {
                    LinkedHashMap<String, String> mappedDetails = details.getAttributeMap();

                    if (mappedDetails.get("Equipment Type") != null)
                    {
                        // The Equipment Type value, for example Heat Pump, becomes the type that
                        // buildAhriPayload maps to a system_type.
                        findAhriMatches(details, mappedDetails.get("Equipment Type"));
                    }
                    else
                    {
                        showLoading(false);
                        Toast.makeText(appContext, "Not an outdoor unit", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        showLoading(true);
        cartManager.fetchProductDetails(productInfo.getHeilerNumber());
    }

    private void findAhriMatches(final ProductDetails outdoorUnit, String type)
    {
        // Fresh subjects are created for each search because a BehaviorSubject replays its latest
        // value to new subscribers, so reusing the old ones would at once deliver the previous
        // search's result or error.
        searchService.ahriMatchSubject = rx.subjects.BehaviorSubject.create();
        searchService.ahriErrorSubject = rx.subjects.BehaviorSubject.create();

        this.ahriMatchSubscription = searchService.ahriMatchSubject.subscribe(new rx.functions.Action1<AhriResponse>()
        {
            @Override
            public void call(AhriResponse ahriResponse)
            {
                ahriErrorSubscription.unsubscribe();
                ahriMatchSubscription.unsubscribe();

                // The match response itself is not read here; the results screen receives only the
                // outdoor unit's model number, heilerNumber, brand, description and image URL.
                final AhriProductInfo ahriProductInfo = new AhriProductInfo();
                ahriProductInfo.setModelNumber(outdoorUnit.modelNumber);
                ahriProductInfo.setHeilerNumber(outdoorUnit.heilerNumber);
                ahriProductInfo.setBrand(outdoorUnit.brand);
                ahriProductInfo.setDescription(outdoorUnit.description);
                ahriProductInfo.setImageUrl(outdoorUnit.imageUrl);

                showLoading(false);

                Intent i = new Intent(appContext, AhriFragmentActivity.class);

                i.putExtra("currentFragment", "ahriMatchResults");
                i.putExtra("productInfo", ahriProductInfo);
                startActivity(i);
            }
        });


        this.ahriErrorSubscription = searchService.ahriErrorSubject.subscribe(new rx.functions.Action1<Object>()
                {
                    @Override
                    public void call(Object errors)
                    {
                        ahriErrorSubscription.unsubscribe();
                        ahriMatchSubscription.unsubscribe();

                        showLoading(false);
                    }
                });

        showLoading(true);

        // ahriParameters is replaced before buildAhriPayload runs, because that method writes
        // outdoor_mpn and system_type into this same map and needs it to exist; stock_only is
        // always 1.
        searchService.ahriParameters = new LinkedHashMap<>();
        searchService.ahriParameters.put("stock_only", 1);

        searchService.searchAhriMatches(buildAhriPayload(outdoorUnit.modelNumber, type));
    }

    /**
     * Returns a payload holding only mixMatchCoils; the outdoor model number and system type go
     * into searchService.ahriParameters instead. Example: type Heat Pump with hybridSystem true
     * sets system_type to HeatPumpHybrid, Straight Cool with it false sets StraightCool, and any
     * other type leaves system_type unset.
     */
    private LinkedHashMap<String, Object> buildAhriPayload(String outdoorMpn, String type)
    {
        LinkedHashMap<String, Object> payload = new LinkedHashMap<>();
        searchService.ahriParameters.put("outdoor_mpn", outdoorMpn);
        payload.put("mixMatchCoils", mixMatchCoils);

        if (type.equals("Straight Cool"))
        {
            searchService.ahriParameters.put("system_type", hybridSystem ? "CoolHeat" : "StraightCool");
        }
        if (type.equals("Heat Pump"))
        {
            searchService.ahriParameters.put("system_type", hybridSystem ? "HeatPumpHybrid" : "HeatPump");
        }

        return payload;
    }

    /**
     * Releases the three result subscriptions opened in onResume; extraSubscription is released
     * only when it has been set.
     */
    private void unsubscribeAll()
    {
        productSubscription.unsubscribe();
        detailsSubscription.unsubscribe();
        docsSubscription.unsubscribe();

        if (extraSubscription != null)
        {
            extraSubscription.unsubscribe();
        }

        if (extraSubscription != null)
        {
            extraSubscription.unsubscribe();
        }
    }

    public void subscribeToBranchChanges()
    {
        branchSubscription = branchObservable.subscribe(new rx.functions.Action1<Object>()
        {
            @Override
            public void call(Object value)
            {
                // Intentionally empty
            }
        });
    }

    private void openBranchLookup()
    {
        // Started with startActivity, so no result from the branch lookup comes back to this
        // activity.
        Intent i = new Intent(this, BranchInformationActivity.class);

        i.putExtra("currentFragment", "branchLookup");
        i.putExtra("branchLookupModeKey", "branchLookupChangeBranch");
        i.putExtra("closeOnResultKey", true);

        startActivity(i);
    }

    private void openProductDetails(AhriProductInfo productInfo)
    {
        Intent i = new Intent(this, ProductDetailsFragmentActivity.class);
        i.putExtra("productDetailsHeilerNum", productInfo.getHeilerNumber());
        i.putExtra("currentFragment", "productDetails");

        // The query string of the inherited currentUri is kept in searchQuery before leaving, so
        // currentUri must be set by the time a product is opened.
        searchQuery = currentUri.getQuery().toString();
        startActivity(i);
    }

    private void openPartsList(PartsListCriteria partsListCriteria)
    {
        Intent i = new Intent(this, SearchDetailFragmentActivity.class);
        i.putExtra("currentFragment", "productDetailsParts");
        i.putExtra("partsListBrandKey", partsListCriteria.brandKey);
        i.putExtra("partsListModelDescription", partsListCriteria.modelDescription);
        i.putExtra("partsListCriteriaKey",partsListCriteria.criteriaKey);

        startActivity(i);
    }

    /**
     * Always passes an empty image URL and visibility true; only the criteria key and description
     * come from the document item.
     */
    private void openDocuments(DocumentItem documentItem)
    {
        Intent i = new Intent(this, SearchDetailFragmentActivity.class);
        i.putExtra("currentFragment", "productDetailsDocs");
        i.putExtra("documentsCriteriaKey", documentItem.getCriteriaKey());
        i.putExtra("documentsDescription", documentItem.getDescription());
        i.putExtra("documentsVisibility", true);
        i.putExtra("documentsImageUrl", "");
        startActivity(i);
    }

    private boolean isDeepLink()
    {
        // Only a URI containing LaunchCE, matched case-sensitively, counts as a deep link; an
        // intent without data is never one.
        Uri data = getIntent().getData();
        boolean isDeepLink = false;

        if (data != null && data.toString().contains("LaunchCE"))
        {
            isDeepLink = true;
        }

        return isDeepLink;
    }

    private void handleDeepLink(Uri data)
    {
        // The whole URI is lowercased before parsing, so q and description reach the next screens
        // in lower case, while type is still compared ignoring case.
        HashMap<String, String> reply = AppUtils.parseQueryParameters(data.toString().toLowerCase());
        String type = reply.get("type");
        String query = reply.get("q");

        deepLinkLaunch = true;
        // Products is the default mode and stays so for a valid link whose type matches none of
        // the kinds below.
        searchMode = "searchProducts";

        // A link needs a non-empty type and a q of more than three characters: q=abcd passes,
        // q=abc falls through to the home page.
        if (isValidDeepLink(type, query))
        {
            if (type.equalsIgnoreCase("ProductSearch"))
            {
                searchMode = "searchProducts";
            }
            else if (type.equalsIgnoreCase("PartsListSearch"))
            {
                searchMode = "searchBom";
            }
            else if (type.equalsIgnoreCase("DocumentSearch"))
            {
                searchMode = "searchDocs";
            }
            else if (type.equalsIgnoreCase("PartsListDetails"))
            {
                // As with a selected search result, the store is cleared and given the criteria
                // key before the detail screen starts.
                PartsListStore partsStore = AppServices.getInstance().getPartsListStore(this);
                partsStore.clear();
                partsStore.setCriteriaKey(query);

                Intent i = new Intent(this, SearchDetailFragmentActivity.class);

                i.putExtra("currentFragment", "productDetailsParts");
                i.putExtra("partsListBrandKey", "unknow from deeplinks");
                i.putExtra("partsListModelDescription", "unknow from deeplinks");
                i.putExtra("partsListCriteriaKey", query);

                startActivity(i);
            }
            else if (type.equalsIgnoreCase("ProductDetails"))
            {
                Intent i = new Intent(this, ProductDetailsFragmentActivity.class);

                i.putExtra("productDetailsHeilerNum", query);
                i.putExtra("currentFragment", "productDetails");

                // Product details from a link are started for a result with request code 2, unlike
                // the plain startActivity used for the other detail types.
                startActivityForResult(i, 2);
            }
            else if (type.equalsIgnoreCase("DocumentDetails"))
            {
                AppServices.getInstance().getCartManager(this).clear();
                AppServices.getInstance().getCartManager(this).setDocumentCriteriaKey(query);

                Intent i = new Intent(this, SearchDetailFragmentActivity.class);
                String description = reply.get("description");

                i.putExtra("currentFragment", "productDetailsDocs");
                i.putExtra("documentsCriteriaKey", query);
                i.putExtra("documentsDescription", description);
                i.putExtra("documentsImageUrl", "");
                i.putExtra("documentsVisibility", true);

                startActivity(i);
            }

            // searchQuery takes q for every valid link, including those that already opened a
            // detail screen.
            searchQuery = query;
        }
        else
        {
            searchMode = "searchProducts";
            // An invalid link returns to the home landing page; FLAG_ACTIVITY_CLEAR_TOP brings an
            // existing HomePageActivity forward and closes the activities above it in the task.
            Intent intent = new Intent(getBaseContext(), HomePageActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("landingTypeKey", LandingType.HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("bundleKey", b);

            startActivity(intent);
        }
    }

    private boolean isValidDeepLink(String type, String data)
    {
        return type != null && !type.equals("") && data != null && data.length() > 3;
    }
}
