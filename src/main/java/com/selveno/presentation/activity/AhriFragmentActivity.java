/*
 * Hosts one of two fragments for a product match search, chosen by the "currentFragment" launch
 * extra: the system needs form or the match results list. The results fragment receives the search
 * results, product info and certificate flag before it is added. When it attaches, the activity
 * subscribes to its subjects and, on the first load, takes the model numbers from the results. It
 * then requests inventory and pricing through the CartManager and merges each response into the
 * match items by model number. The filter menu goes to a filter screen and back through a shared
 * filter store. The refresh menu and filtered results reach the fragment through subjects, and
 * pause and resume release and restore the price and refresh subscriptions.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import androidx.core.util.Pair;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.es.CE.R;
import com.es.CEdev.managers.CartManager;
import com.es.CEdev.managers.AhriRequestManager;
import com.es.CEdev.e.MatchResultsFragment;
import com.es.CEdev.e.SpecificationsFragment;
import com.es.CEdev.f.InventoryType;
import com.es.CEdev.activities.FilterActivity;
import com.es.CEdev.base.BaseActivity;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.models.stock.inventory.InventoryResponse;
import com.es.CEdev.models.stock.pricing.PricingResponse;
import com.es.CEdev.models.ahriproduct.info.AhriProductInfo;
import com.es.CEdev.models.ahri.response.AhriResponse;
import com.es.CEdev.models.o.a.FurnaceUnit;
import com.es.CEdev.models.o.a.IndoorUnit;
import com.es.CEdev.models.o.a.MatchItem;
import com.es.CEdev.models.o.a.OutdoorUnit;
import com.es.CEdev.utils.AhriUtils;
import com.es.CEdev.utils.AppServices;

import rx.Subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AhriFragmentActivity extends BaseActivity implements FragmentListener {
   private SpecificationsFragment systemNeedsFragment;
   private MatchResultsFragment matchupsFragment;

   private FragmentManager fragmentManager;
   private FragmentTransaction fragmentTransaction;
   /**
    * Only "ahriSearchSystemNeeds" and "ahriMatchResults" (case-insensitive) show a fragment; any
    * other value leaves the body empty.
    */
   private String currentFragment;
   private AhriProductInfo productInfo;
   private AhriResponse searchResults;
   private CartManager searchService;
   private Subscription systemNeedsSubscription;
   private Subscription matchupsSubscription;
   private Subscription inventorySubscription;
   private Subscription inventoryFailureSubscription;
   private Subscription pricingSubscription;
   private Subscription pricingFailureSubscription;
   private Subscription matchupsFailureSubscription;
   private Subscription matchupsPriceSubscription;
   private Subscription matchupsRefreshSubscription;
   private Subscription matchupsResultsSubscription;
   private Subscription productSubscription;
   private Toolbar toolbar;
   private InventoryResponse inventoryResult;
   private PricingResponse pricingResult;
   /**
    * Built by applySearchResults; the inventory and pricing handlers change its entries in place.
    */
   private ArrayList<MatchItem> matchItems;
   /**
    * Counts successful inventory responses; while it is 0, attaching the results fragment starts a
    * load, so a later reattach does not request again.
    */
   private int loadCount;
   private boolean showMenuItems = false;
   private AhriRequestManager settings;
   private boolean fromCertificateSearch = false;
   /**
    * Emits when the refresh menu item is tapped; the results fragment's refreshAction listens
    * while the activity is resumed.
    */
   private rx.subjects.PublishSubject<Object> refreshSubject = rx.subjects.PublishSubject.create();
   /**
    * Selections returned by the filter screen and sent back when it opens again; reset to null
    * whenever new results replace searchResults, so old selections are not applied to a different
    * result set.
    */
   HashMap<String, HashSet<String>> selectedFilters;
   private rx.functions.Action1 emptyCallback = new rx.functions.Action1() {
      @Override
      public void call(Object o) {
      }
   };
   /**
    * Carries the filtered response from the filter screen to the fragment's resultsAction.
    */
   public rx.subjects.PublishSubject<Object> resultSubject = rx.subjects.PublishSubject.create();

   @Override
   @SuppressLint("CommitTransaction")
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      currentActivity = this;
      isRootActivity = false;
      toolbar = (Toolbar) findViewById(getToolbarId());
      setSupportActionBar(toolbar);
      showBackButton(true);

      loadCount = 0;
      settings = AppServices.getInstance().getAhriRequestManager(this);
      logger = AppServices.getInstance().getLogger(this);
      searchService = AppServices.getInstance().getCartManager(this);

      fragmentManager = getFragmentManager();
      fragmentTransaction = fragmentManager.beginTransaction();

      // Extras are read on a fresh launch and on recreation. "currentFragment" is required, and
      // "ahriMatchResults" also needs "productInfo". Empty extras throw on a fresh launch.
      if (!getIntent().getExtras().isEmpty()) {
         if (getIntent().getExtras().getString("currentFragment") == null) {
            logger.log("AhriFragmentActivity", 'e', "AhriFragmentActivity could not find currentFragment in Intent Extras.");
            throw new IllegalArgumentException("Activity extras does not include currentFragment");
         }

         currentFragment = getIntent().getExtras().getString("currentFragment");
         // The product screens and result rows hand their product-search row; its fields carry
         // over by name.
         android.os.Parcelable info = getIntent().getExtras().getParcelable("productInfo");
         // Fields with no same-named counterpart stay at their defaults, and a null extra stays
         // null.
         productInfo = info == null || info instanceof AhriProductInfo ? (AhriProductInfo) info
                 : new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(info), AhriProductInfo.class);
         AhriResponse certificateResult = getIntent().getExtras().getParcelable("searchResultsByCertificate");
         // A certificate search result preloads searchResults and sets the flag that
         // showMatchResults passes to the fragment.
         if (certificateResult != null) {
            searchResults = certificateResult;
            fromCertificateSearch = true;
         }

         if (currentFragment.equalsIgnoreCase("ahriMatchResults") && productInfo == null) {
            logger.log("AhriFragmentActivity", 'e', "AhriFragmentActivity Intent Extras does not contains product info.");
            throw new IllegalArgumentException("Activity can not find extras");
         }
      } else if (getIntent().getExtras().isEmpty() && savedInstanceState == null) {
         logger.log("AhriFragmentActivity", 'e', "AhriFragmentActivity Intent Extras were empty.");
         throw new IllegalArgumentException("Activity can not find extras");
      }

      // New results from the request manager replace searchResults and reset the filters; this
      // subscription is cancelled in onPause.
      productSubscription = settings.resultsSubject.subscribe(
        new rx.functions.Action1<AhriResponse>() {
           @Override
           public void call(AhriResponse ahriResponse) {
              searchResults = ahriResponse;
              selectedFilters = null;
           }
        }
      );

      // Both fragments must exist before showFragment, which writes fields into matchupsFragment.
      initPresenters();
      showFragment(currentFragment);
   }

   private void showFragment(String currentFrag) {
      if (currentFrag.equalsIgnoreCase("ahriSearchSystemNeeds")) {
         showSystemNeedsFragment();
      } else if (currentFrag.equalsIgnoreCase("ahriMatchResults")) {
         showMatchResults();
      }
   }

   @SuppressLint("CommitTransaction")
   private void showSystemNeedsFragment() {
      fragmentManager = getFragmentManager();
      fragmentTransaction = fragmentManager.beginTransaction();
      addFragment(fragmentTransaction, systemNeedsFragment, true, "AhriSearchSystemNeeds", R.id.frame_body);
   }

   @SuppressLint("CommitTransaction")
   private void showMatchResults() {
      fragmentManager = getFragmentManager();
      fragmentTransaction = fragmentManager.beginTransaction();
      // Set before the fragment is added, so the values are in place when it attaches and triggers
      // onFragmentAttached.
      matchupsFragment.fromCertificateSearch = fromCertificateSearch;
      matchupsFragment.searchResults = searchResults;
      matchupsFragment.productInfo = productInfo;
      addFragment(fragmentTransaction, matchupsFragment, true, "AhriMatchResults", R.id.frame_body);
   }

   @Override
   public void onPause() {
      super.onPause();
      productSubscription.unsubscribe();
      if (matchupsPriceSubscription != null) {
         matchupsPriceSubscription.unsubscribe();
         // Nulled so onResume can tell which subscriptions onPause released.
         matchupsPriceSubscription = null;
      }
      if (matchupsRefreshSubscription != null) {
         matchupsRefreshSubscription.unsubscribe();
         matchupsRefreshSubscription = null;
      }
   }

   @Override
   public void onDestroy() {
      finish();
      super.onDestroy();
   }

   @Override
   public void onResume() {
      super.onResume();
      // The null test means only the subscriptions onPause released are restored, and only while
      // the results fragment is still added.
      if (matchupsPriceSubscription == null && matchupsFragment != null && matchupsFragment.isAdded()) {
         matchupsPriceSubscription = matchupsFragment.priceRequestSubject.subscribe(matchupsPriceHandler);
         matchupsRefreshSubscription = refreshSubject.subscribe(matchupsFragment.refreshAction);
      }
   }

   @Override
   public void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      configureMenu(menu);
      return true;
   }

   private void configureMenu(Menu menu) {
      searchMenuItem.setVisible(false);
      helpMenuItem.setVisible(showHelpItem);
      cartMenuItem.setVisible(false);
      // showMenuItems is true only while the results fragment is attached, so the filter item
      // appears only there.
      filterMenuItem.setVisible(showMenuItems);
      filterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
         @Override
         public boolean onMenuItemClick(MenuItem menuItem) {
            openFilters();
            // Returning false leaves the click unconsumed, so normal menu handling still runs.
            return false;
         }
      });
      refreshMenuItem.setVisible(showRefreshItem);
      refreshMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
         @Override
         public boolean onMenuItemClick(MenuItem menuItem) {
            refreshSubject.onNext(true);
            return false;
         }
      });
   }

   @Override
   public void onBackPressed() {
      // With fragments on the back stack, back pops one; otherwise the default handling closes the
      // activity.
      if (getFragmentManager().getBackStackEntryCount() == 0) {
         super.onBackPressed();
      } else {
         fragmentManager.popBackStack();
      }
   }

   @Override
   protected int getToolbarId() {
      return R.id.default_toolbar;
   }

   private void initPresenters() {
      systemNeedsFragment = new SpecificationsFragment();
      matchupsFragment = new MatchResultsFragment();
   }

   private void openFilters() {
      // Filters open only once results exist. The full result set goes to the filter store, the
      // current selections go in as extras, and request code 1 is matched in onActivityResult.
      if (searchResults != null) {
         AppServices.getInstance().getFilterStore().setResults(this, searchResults);
         Bundle filters = new Bundle();
         filters.putSerializable("filtersSelected", selectedFilters);
         Intent filterIntent = new Intent(this, FilterActivity.class);
         filterIntent.putExtras(filters);
         startActivityForResult(filterIntent, 1);
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // The selections arrive in a nested "filterReturn" bundle, and the filtered list comes from
      // the store. An empty or null filtered result is ignored, so the current list stays shown
      // even though selectedFilters has been updated.
      if (requestCode == 1 && resultCode == RESULT_OK) {
         Bundle bundle = (Bundle) data.getExtras().get("filterReturn");
         selectedFilters = (HashMap<String, HashSet<String>>) bundle.get("filtersSelected");
         AhriResponse response = AppServices.getInstance().getFilterStore().getFilteredResults(this);
         if (response != null && response.results.size() > 0) {
            // searchResults is not replaced, so the next filter round still starts from the full
            // set while the fragment shows the filtered one.
            resultSubject.onNext(response);
            applySearchResults(response);
         }
      }
   }

   @Override
   public void onFragmentAttached(String fragName) {
      // Each fragment sets its own toolbar title and menu flags; eventSubject is drained with an
      // empty callback.
      if (fragName.equalsIgnoreCase("ahriSearchSystemNeeds")) {
         setToolbarTitle(getResources().getString(R.string.ahri_search_by_system_needs_page_header));
         showHelpItem = true;
         showMenuItems = false;
         showRefreshItem = false;
         systemNeedsSubscription = systemNeedsFragment.eventSubject.subscribe(emptyCallback);
      } else if (fragName.equalsIgnoreCase("ahriMatchResults")) {
         setToolbarTitle(getResources().getString(R.string.ahri_search_matchups_header));
         showHelpItem = false;
         showMenuItems = true;
         showRefreshItem = false;
         matchupsSubscription = matchupsFragment.eventSubject.subscribe(emptyCallback);
         matchupsPriceSubscription = matchupsFragment.priceRequestSubject.subscribe(matchupsPriceHandler);
         matchupsFailureSubscription = matchupsFragment.resultsSubject.subscribe(matchupsResultHandler);
         matchupsRefreshSubscription = refreshSubject.subscribe(matchupsFragment.refreshAction);
         matchupsResultsSubscription = resultSubject.subscribe(matchupsFragment.resultsAction);
         if (loadCount == 0) {
            // The first load happens only before any inventory response has succeeded.
            applySearchResults(searchResults);
         }
      }
   }

   @Override
   public void onFragmentDetached(String fragName) {
      // Detaching cancels what attaching subscribed; the price and refresh subscriptions are
      // handled in onPause instead.
      if (fragName.equals("ahriSearchSystemNeeds")) {
         systemNeedsSubscription.unsubscribe();

      } else if (fragName.equalsIgnoreCase("ahriMatchResults")) {
         matchupsSubscription.unsubscribe();
         matchupsFailureSubscription.unsubscribe();
         if (matchupsResultsSubscription != null) {
            matchupsResultsSubscription.unsubscribe();
         }
      }
   }

   private void searchInventory(String[] modelNumbers) {
      // Inventory is searched only for a logged-in user, in the single branch stored under
      // "my_branch_id", for the AVAILABLE type, near the last known location.
      if (AppServices.getInstance().getUserPreferences(this).isLoggedIn()) {
         String[] branches = new String[1];
         branches[0] = (String) AppServices.getInstance().getUserPreferences(this).getValues().get("my_branch_id");
         String[] inventoryType = new String[1];
         inventoryType[0] = InventoryType.AVAILABLE.toString();
         Location location = AppServices.getInstance().getLocationProvider(this).getLastLocation();
         searchService.searchInventory(location, branches, modelNumbers, inventoryType, false, true);
      }
   }

   private void applySearchResults(AhriResponse searchResults) {
      // Field first holds the match items and field second holds the model-number set, converted
      // to an array below.
      Pair<ArrayList<MatchItem>, Set<String>> products = AhriUtils.getProductsAndModels(searchResults);
      matchItems = products.first;
      String[] modelNumbers = products.second.toArray(new String[products.second.size()]);
      // For model set {"A1","B2"} the array is ["A1","B2"]. Handlers are subscribed before the
      // requests go out, so a response emitted once a request runs reaches them; an empty set
      // sends nothing.
      if (modelNumbers != null && modelNumbers.length > 0) {
         loadInventoryAndPricing();

         if (modelNumbers != null) {
            searchInventory(modelNumbers);
            searchPricing(modelNumbers, AppServices.getInstance().getAccountManager(this).getCustomerId().intValue());
         }
      }
   }

   public void loadInventoryAndPricing() {
      // Cancelling first keeps repeated loads from stacking duplicate handlers on the same
      // subjects.
      cancelInventorySubscriptions();
      cancelPricingSubscriptions();
      inventorySubscription = searchService.inventorySubject.subscribe(inventorySuccessHandler);
      inventoryFailureSubscription = searchService.inventoryErrorSubject.subscribe(inventoryFailureHandler);
      // Pricing handlers are added only with pricing permission, the same check searchPricing
      // makes before requesting.
      if (permissions.canViewPricing()) {
         pricingSubscription = searchService.pricingSubject.subscribe(pricingSuccessHandler);
         pricingFailureSubscription = searchService.pricingErrorSubject.subscribe(pricingFailureHandler);
      }
   }

   private void searchPricing(String[] modelNumbers, long customerId) {
      if (permissions.canViewPricing()) {
         String myBranch = (String) AppServices.getInstance().getUserPreferences(this).getValues().get("my_branch_id");
         if (modelNumbers.length > 0) {
            searchService.searchPricing(myBranch, modelNumbers, customerId);
         } else {
            // With no model numbers, the cached pricing response is replayed to current
            // subscribers.
            if (pricingResult != null) {
               searchService.pricingSubject.onNext(pricingResult);
            }
         }
      }
   }

   private void applyInventory(InventoryResponse inventoryResult) {
      // Each inventory item is compared with every match item, ignoring case, so "abc1" updates an
      // OutdoorUnit with model "ABC1". Match items of other types keep an empty model number, and
      // an item matching several entries updates each of them.
      for (int j = 0; j < inventoryResult.items.size(); j++) {
         for (int i = 0; i < matchItems.size(); i++) {
            String modelNumber = "";
            if (matchItems.get(i) instanceof OutdoorUnit)
               modelNumber = ((OutdoorUnit) matchItems.get(i)).modelNumber;
            else if (matchItems.get(i) instanceof IndoorUnit)
               modelNumber = ((IndoorUnit) matchItems.get(i)).modelNumber;
            else if (matchItems.get(i) instanceof FurnaceUnit)
               modelNumber = ((FurnaceUnit) matchItems.get(i)).modelNumber;

            if (inventoryResult.items.get(j).modelNumber.equalsIgnoreCase(modelNumber)) {
               matchItems.get(i).setInventory(inventoryResult.items.get(j));
            }
         }
      }
   }

   private void applyPricing(PricingResponse pricingResult) {
      // Same pairing as applyInventory, but it applies pricing entries.
      for (int j = 0; j < pricingResult.items.size(); j++) {
         for (int i = 0; i < matchItems.size(); i++) {
            String modelNumber = "";
            if (matchItems.get(i) instanceof OutdoorUnit)
               modelNumber = ((OutdoorUnit) matchItems.get(i)).modelNumber;
            else if (matchItems.get(i) instanceof IndoorUnit)
               modelNumber = ((IndoorUnit) matchItems.get(i)).modelNumber;
            else if (matchItems.get(i) instanceof FurnaceUnit)
               modelNumber = ((FurnaceUnit) matchItems.get(i)).modelNumber;

            if (pricingResult.items.get(j).modelNumber.equalsIgnoreCase(modelNumber)) {
               matchItems.get(i).setPricing(pricingResult.items.get(j));
            }
         }
      }
   }

   /**
    * On failure the fragment shows a retry message and listening stops; the next
    * applySearchResults subscribes again.
    */
   private rx.functions.Action1<Object> inventoryFailureHandler = new rx.functions.Action1<Object>() {
      @Override
      public void call(Object o) {
         Exception error = (Exception) o;
         logger.log("AhriFragmentActivity", 'e', "InventoryFailureHandler: " + error.getMessage());

         matchupsFragment.showRetryMessage(getResources().getString(R.string.product_retry_inventory));
         cancelInventorySubscriptions();
      }
   };
   private rx.functions.Action1<Object> pricingFailureHandler = new rx.functions.Action1<Object>() {
      @Override
      public void call(Object o) {
         Exception error = (Exception) o;
         logger.log("AhriFragmentActivity", 'e', "PricingFailureHandler: " + error.getMessage());

         matchupsFragment.showRetryMessage(getResources().getString(R.string.product_retry_pricing));
         cancelPricingSubscriptions();
      }
   };
   /**
    * The response is cached for replay by searchPricing, and the subscriptions end after one
    * response per request.
    */
   private rx.functions.Action1<Object> pricingSuccessHandler = new rx.functions.Action1<Object>() {
      @Override
      public void call(Object o) {
         pricingResult = (PricingResponse) o;
         cancelPricingSubscriptions();
         applyPricing(pricingResult);
      }
   };
   /**
    * Increments loadCount, which stops onFragmentAttached from reloading.
    */
   private rx.functions.Action1<Object> inventorySuccessHandler = new rx.functions.Action1<Object>() {
      @Override
      public void call(Object o) {
         inventoryResult = (InventoryResponse) o;
         loadCount++;
         applyInventory(inventoryResult);
         cancelInventorySubscriptions();
      }
   };

   private void cancelInventorySubscriptions() {
      if (inventorySubscription != null)
         inventorySubscription.unsubscribe();
      if (inventoryFailureSubscription != null)
         inventoryFailureSubscription.unsubscribe();
   }

   private void cancelPricingSubscriptions() {
      if (pricingSubscription != null)
         pricingSubscription.unsubscribe();
      if (pricingFailureSubscription != null)
         pricingFailureSubscription.unsubscribe();
   }

   /**
    * A price request from the fragment reloads inventory and pricing for the current
    * searchResults.
    */
   private rx.functions.Action1<Object> matchupsPriceHandler = new rx.functions.Action1<Object>() {
      @Override
      public void call(Object o) {
         applySearchResults(searchResults);
      }
   };
   /**
    * Results published by the fragment become the current set, and the filter selections are
    * reset.
    */
   private rx.functions.Action1<Object> matchupsResultHandler = new rx.functions.Action1<Object>() {
      @Override
      public void call(Object event) {
         searchResults = (AhriResponse) event;
         selectedFilters = null;
      }
   };

   @Override
   public void onLoadingChanged(Boolean aBoolean) {

   }
}
