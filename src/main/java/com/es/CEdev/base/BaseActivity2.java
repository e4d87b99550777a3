/*
 * Base activity for the search screen: it builds the search view in code, runs a search on the
 * typed or scanned text for the current mode, and fills one list with recent terms, typeahead
 * suggestions or results. The mode is settled in onCreate before the view is built, because the
 * outdoor-model checkboxes, the typeahead adapter and the recent-search key all depend on it.
 * Result streams from SearchController and CartManager are subscribed in onResume and dropped in
 * onPause, so results are only handled while the screen is in front. Subclasses receive picked
 * results through onSearchResultSelected.
 */
package com.es.CEdev.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.es.CEdev.R;
import com.es.CEdev.managers.CartManager;
import com.es.CEdev.models.ahriproduct.info.AhriProductInfo;
import com.es.CEdev.models.documents.DocumentList;
import com.es.CEdev.models.documents.DocumentSearchResult;
import com.es.CEdev.models.partslist.PartsListCriteria;
import com.es.CEdev.models.partslist.ProductList;
import com.es.CEdev.models.partslist.search.PartsListSearchResult;
import com.es.CEdev.models.products.search.ProductSearchResults;
import com.es.CEdev.utils.AppServices;
import com.google.gson.Gson;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.contractor.BarcodeRulesController;
import app.contractor.SearchController;
import app.home.adapter.TypeaheadAdapter;
import app.locator.ServiceLocator;
import items.DocumentItem;
import scan.ScanSource;
import ui.AppNavigator;

/**
 * Base of the search screen: a search field with scan and branch buttons, the user's recent
 * searches, product typeahead while typing, and the results of the search mode. A product search
 * (products or outdoor models) goes through SearchController: one hit is handed on as
 * ProductSearchResults on searchService.productSearchObservable (the screen opens its details),
 * several open the results screen. Parts lists and documents are listed here. A picked result is
 * handed to {@link #onSearchResultSelected(Object)} as an AhriProductInfo, PartsListSearchResult
 * or DocumentSearchResult. A scanned code is cleaned by the barcode rules before it is searched.
 */
public abstract class BaseActivity2 extends BaseActivity {

    /**
     * Name of the preferences file. Inside it, each search mode keeps its own recent list under a
     * key equal to the mode string.
     */
    private static final String RECENT_PREFS = "recentSearches";
    /**
     * Cap on stored recent terms. saveRecentSearch trims the list back to this size after each
     * insert.
     */
    private static final int MAX_RECENT = 10;

    /** Product, parts list and document searches. */
    protected CartManager searchService;

    /** Emits when the user taps the scan button. */
    protected rx.subjects.PublishSubject<Object> cameraSubject = rx.subjects.PublishSubject.create();
    /** Emits when the user taps the branch button. */
    protected rx.subjects.PublishSubject<Object> branchSubject = rx.subjects.PublishSubject.create();
    /** Emits when the user's branch changes. */
    protected rx.subjects.PublishSubject<Object> branchObservable = rx.subjects.PublishSubject.create();

    /** "searchProducts", "searchBom", "searchDocs" or "searchOutdoorModel". */
    protected String searchMode = "";
    /** The text last searched. */
    protected String searchQuery;
    /** The screen was opened by a link; mode and query were set from it. */
    protected boolean deepLinkLaunch;
    /** The last search as a URI whose query is the searched text. */
    protected Uri currentUri = Uri.EMPTY;
    /** An AHRI match may pair the outdoor unit with coils of other brands. */
    protected boolean mixMatchCoils;
    /** An AHRI match is for a hybrid system (with a furnace). */
    protected boolean hybridSystem;
    /** The scanner is open. */
    protected boolean scanInProgress;

    private EditText queryField;
    private ProgressBar loading;
    private TextView emptyView;
    private ArrayAdapter<Entry> adapter;
    private ListView results;
    private TypeaheadAdapter typeahead;
    /**
     * Subscriptions made in onResume. onPause unsubscribes and clears them, so each resume starts
     * with exactly one handler per stream and handlers never stack.
     */
    private final List<rx.Subscription> resultSubscriptions = new ArrayList<>();

    /** A picked result that the list shows with its label. */
    private static final class Entry {
        /**
         * Either a String (a recent term, which is searched again when clicked) or a result object
         * passed to onSearchResultSelected. The list's click handler branches on this type.
         */
        final Object value;
        final String label;

        Entry(Object value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * A result was picked; its type depends on the search mode.
     */
    public abstract void onSearchResultSelected(Object result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchService = AppServices.getInstance().getCartManager(this);
        branchObservable = AppServices.getInstance().getBranchController(this).selectedBranchChanged;
        // For a deep-link launch, the caller must set deepLinkLaunch, searchMode and searchQuery
        // before this runs. Otherwise the mode comes from the intent extra.
        if (!deepLinkLaunch) {
            Bundle extras = getIntent().getExtras();
            String mode = extras == null ? null : extras.getString("searchModeKey");
            // A missing or empty extra falls back to a product search.
            searchMode = mode == null || mode.isEmpty() ? "searchProducts" : mode;
        }
        // Runs after the mode is known and before any search, since performSearch and
        // showRecentSearches use the views created here.
        buildSearchView((ViewGroup) findViewById(R.id.frame_body));
        // A deep link with a non-empty query searches at once. Any other start, including a deep
        // link without a query, shows the recent terms.
        if (deepLinkLaunch && searchQuery != null && !searchQuery.isEmpty()) {
            queryField.setText(searchQuery);
            performSearch(searchQuery, ScanSource.STANDARD);
        } else {
            showRecentSearches();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The header's scan button opens the search screen straight into a scan.
        if (savedInstanceState == null && getIntent().getBooleanExtra("fromBarcodeScanner", false)) {
            // Only on a fresh start: after a recreation, savedInstanceState is non-null, so the
            // scanner is not opened a second time.
            cameraSubject.onNext(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SearchController products = ServiceLocator.get(SearchController.class);
        // A product search answer goes to showProducts, which picks single hit, results screen or
        // empty message by result count.
        resultSubscriptions.add(products.productResults.subscribe(value -> showProducts((SuccessResultsProductSearch) value)));
        // Product search errors are forwarded into the CartManager error stream, so the single
        // error handler below covers every search mode.
        resultSubscriptions.add(products.productResultsError.subscribe(searchService.searchErrorObservable::onNext));
        resultSubscriptions.add(products.productSuggestions.subscribe(value -> {
            // Typeahead suggestions replace the list's adapter. The plain adapter returns on the
            // next showResults or showRecentSearches call.
            typeahead.setResults(new ArrayList<Object>(((SuccessResultsProductSearch) value).getResults()));
            results.setAdapter(typeahead);
        }));
        resultSubscriptions.add(typeahead.clicks.subscribe(value -> {
            // The suggestion is turned into an AhriProductInfo by a Gson round trip, which copies
            // JSON fields whose names match and leaves the others at their defaults.
            AhriProductInfo product = new Gson().fromJson(new Gson().toJson(value), AhriProductInfo.class);
            // The trimmed text in the field when the suggestion is tapped is recorded as the
            // product's search term.
            product.setSearchTerm(queryField.getText().toString().trim());
            onSearchResultSelected(product);
        }));
        resultSubscriptions.add(searchService.productListObservable.subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object value) {
                List<Entry> entries = new ArrayList<>();
                // Any value that is not a ProductList gives an empty list, which shows "No
                // results".
                if (value instanceof ProductList) {
                    for (PartsListCriteria criteria : ((ProductList) value).items) {
                        PartsListSearchResult result = new PartsListSearchResult();
                        result.criteriaKey = criteria.criteriaKey;
                        result.brandKey = criteria.brandKey;
                        result.modelDescription = criteria.modelDescription;
                        // Rows are labelled by model description and brand key. For example,
                        // description "Coil" and brand "XY" give "Coil - XY".
                        entries.add(new Entry(result, label(criteria.modelDescription, criteria.brandKey)));
                    }
                }
                showResults(entries);
            }
        }));
        resultSubscriptions.add(searchService.documentListObservable.subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object value) {
                List<Entry> entries = new ArrayList<>();
                // As with parts lists, a value of another type yields no rows and the "No results"
                // message.
                if (value instanceof DocumentList) {
                    for (DocumentItem item : ((DocumentList) value).getDocuments()) {
                        DocumentSearchResult result = new DocumentSearchResult(item.getCriteriaKey(), item.getDescription());
                        // Labelled by description and criteria key, falling back to whichever one
                        // is present.
                        entries.add(new Entry(result, label(item.getDescription(), item.getCriteriaKey())));
                    }
                }
                showResults(entries);
            }
        }));
        resultSubscriptions.add(searchService.searchErrorObservable.subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object error) {
                // Any error stops the spinner and empties the list. A toast appears only when the
                // error is a Throwable with a message.
                showLoading(false);
                showResults(new ArrayList<Entry>());
                if (error instanceof Throwable && ((Throwable) error).getMessage() != null) {
                    Toast.makeText(BaseActivity2.this, ((Throwable) error).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        for (rx.Subscription subscription : resultSubscriptions) {
            subscription.unsubscribe();
        }
        resultSubscriptions.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result carrying "text_result" is treated as a scan. The request code is
        // not checked.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("text_result") != null) {
            // The raw scanned text first passes through the barcode rules. The resolved value is
            // what fills the field and gets searched, tagged as a barcode search.
            String scanned = ServiceLocator.get(BarcodeRulesController.class).resolveRuleValue(data.getStringExtra("text_result"));
            queryField.setText(scanned);
            performSearch(scanned, ScanSource.BARCODE);
        }
    }

    /**
     * Remembers a searched term; the ten most recent are offered while the field is empty.
     */
    protected void saveRecentSearch(String term) {
        // Null, empty or blank terms are not stored.
        if (term == null || term.trim().isEmpty()) {
            return;
        }
        List<String> recent = recentSearches();
        // Removing the term before inserting it at the front keeps each term once. For example,
        // ["a","b"] plus " b " becomes ["b","a"].
        recent.remove(term.trim());
        recent.add(0, term.trim());
        // With ten stored, an eleventh new term pushes out the oldest one at the end.
        while (recent.size() > MAX_RECENT) {
            recent.remove(recent.size() - 1);
        }
        // Saved as one newline-joined string under the current mode's key. apply writes
        // asynchronously.
        prefs().edit().putString(searchMode, TextUtils.join("\n", recent)).apply();
    }

    /** Shows or hides the loading spinner. */
    protected void showLoading(boolean show) {
        // Null until buildSearchView has run, so calls made before then do nothing.
        if (loading != null) {
            loading.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void performSearch(String query, ScanSource source) {
        // Null or blank input shows the recent terms and starts no request.
        String text = query == null ? "" : query.trim();
        if (text.isEmpty()) {
            showRecentSearches();
            return;
        }
        searchQuery = text;
        currentUri = new Uri.Builder().scheme("search").authority(searchMode).query(text).build();
        showLoading(true);
        // Parts lists and documents go through CartManager and come back on its list streams.
        // Every other mode, including outdoor models, goes through SearchController with a limit
        // of 75.
        if (searchMode.equals("searchBom")) {
            searchService.searchPartsLists(text);
        } else if (searchMode.equals("searchDocs")) {
            searchService.searchDocuments(text);
        } else {
            ServiceLocator.get(SearchController.class).searchProductResultsWithOptions(text, 75, source, true, null);
        }
    }

    /**
     * One product goes to the screen as its single hit; several open the results screen, with
     * the search's parameters so its stock switch can search again.
     */
    private void showProducts(SuccessResultsProductSearch found) {
        // Exactly one hit is re-encoded with Gson as ProductSearchResults and emitted for the
        // screen to open. This path does not save the term to recent searches.
        if (found.getResults().size() == 1) {
            showLoading(false);
            searchService.productSearchObservable.onNext(new Gson().fromJson(new Gson().toJson(found), ProductSearchResults.class));
        } else if (found.getResults().size() > 1) {
            showLoading(false);
            saveRecentSearch(searchQuery);
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("q", searchQuery);
            // Matches the limit used in performSearch, so a search repeated from the results
            // screen asks for the same page size.
            parameters.put("limit", 75);
            parameters.put("is_mix_match_checked", mixMatchCoils);
            Intent intent = ServiceLocator.get(AppNavigator.class).searchResultsIntent(this);
            intent.putExtra("successfulSearchResults", found);
            intent.putExtra("searchModeKey", searchMode);
            intent.putExtra("searchTitleKey", searchQuery);
            intent.putExtra("search_parameters", parameters);
            startActivity(intent);
        } else {
            // Zero results show the "No results" message.
            showResults(new ArrayList<Entry>());
        }
    }

    private void showResults(List<Entry> entries) {
        showLoading(false);
        // Clears and refills the shared adapter, then puts it back on the list in case typeahead
        // had replaced it.
        adapter.clear();
        adapter.addAll(entries);
        results.setAdapter(adapter);
        emptyView.setText(entries.isEmpty() ? "No results" : "");
    }

    private void showRecentSearches() {
        List<Entry> entries = new ArrayList<>();
        for (String term : recentSearches()) {
            entries.add(new Entry(term, term));
        }
        adapter.clear();
        adapter.addAll(entries);
        results.setAdapter(adapter);
        // The heading shows only when there are terms to list. With none, the message is blank.
        emptyView.setText(entries.isEmpty() ? "" : "Recent searches");
    }

    private List<String> recentSearches() {
        String stored = prefs().getString(searchMode, "");
        List<String> recent = new ArrayList<>();
        // Splitting on newline reverses the join in saveRecentSearch. Empty pieces are skipped, so
        // a missing key (default "") gives an empty list.
        for (String term : stored.split("\n")) {
            if (!term.isEmpty()) {
                recent.add(term);
            }
        }
        return recent;
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(RECENT_PREFS, Context.MODE_PRIVATE);
    }

    private static String label(String main, String detail) {
        // label(null, "X") gives "X", label("Coil", "") gives "Coil", and label(null, null) gives
        // "".
        if (main == null || main.isEmpty()) {
            return detail == null ? "" : detail;
        }
        return detail == null || detail.isEmpty() ? main : main + " - " + detail;
    }

    private void buildSearchView(ViewGroup container) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout searchRow = new LinearLayout(this);
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        queryField = new EditText(this);
        queryField.setId(R.id.search_query);
        queryField.setSingleLine(true);
        queryField.setHint("Search");
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryField.setOnEditorActionListener((TextView view, int actionId, KeyEvent event) -> {
            // A hardware ENTER comes here on key-down and again on key-up: one search per press.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            performSearch(view.getText().toString(), ScanSource.STANDARD);
            return true;
        });
        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                String typed = text.toString().trim();
                // Clearing the field brings back the recent terms in every mode.
                if (typed.isEmpty()) {
                    showRecentSearches();
                } else if (!searchMode.equals("searchBom") && !searchMode.equals("searchDocs")) {
                    currentUri = new Uri.Builder().scheme("search").authority(searchMode).query(typed).build();
                    // Suggestions ask for at most 10 items, tagged as typeahead. The answer
                    // arrives on productSuggestions, handled in onResume.
                    ServiceLocator.get(SearchController.class).searchProductSuggestionsNoFilter(typed, 10, ScanSource.TYPEAHEAD);
                }
            }
        });
        searchRow.addView(queryField, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageButton scanButton = new ImageButton(this);
        scanButton.setId(R.id.search_scan);
        scanButton.setImageResource(android.R.drawable.ic_menu_camera);
        scanButton.setContentDescription("Scan a barcode");
        scanButton.setOnClickListener(view -> cameraSubject.onNext(true));
        searchRow.addView(scanButton);
        ImageButton branchButton = new ImageButton(this);
        branchButton.setId(R.id.search_branch);
        branchButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        branchButton.setContentDescription("Change branch");
        branchButton.setOnClickListener(view -> branchSubject.onNext(true));
        searchRow.addView(branchButton);
        root.addView(searchRow);

        // The mix-and-match and hybrid checkboxes exist only in outdoor-model mode. Their flags
        // stay false in every other mode.
        if (searchMode.equals("searchOutdoorModel")) {
            CheckBox mixMatch = new CheckBox(this);
            mixMatch.setText("Include coils of other brands");
            mixMatch.setOnCheckedChangeListener((button, checked) -> mixMatchCoils = checked);
            root.addView(mixMatch);
            CheckBox hybrid = new CheckBox(this);
            hybrid.setText("Hybrid system (with furnace)");
            hybrid.setOnCheckedChangeListener((button, checked) -> hybridSystem = checked);
            root.addView(hybrid);
        }

        loading = new ProgressBar(this);
        loading.setVisibility(View.GONE);
        root.addView(loading);
        emptyView = new TextView(this);
        emptyView.setId(R.id.search_message);
        root.addView(emptyView);

        results = new ListView(this);
        results.setId(R.id.search_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<Entry>());
        // Built with the mode but not shown until suggestions arrive.
        typeahead = new TypeaheadAdapter(this, new ArrayList<Object>(), searchMode);
        results.setAdapter(adapter);
        results.setOnItemClickListener((parent, view, position, id) -> {
            // Reads from the plain adapter by position. A null entry is ignored.
            Entry entry = adapter.getItem(position);
            if (entry == null) {
                return;
            }
            // A recent term fills the field and is searched again as a standard search. Any other
            // value is a result and goes to the subclass.
            if (entry.value instanceof String) {
                queryField.setText((String) entry.value);
                performSearch((String) entry.value, ScanSource.STANDARD);
            } else {
                onSearchResultSelected(entry.value);
            }
        });
        // Zero height with weight 1 lets the list take the remaining space below the fixed rows.
        root.addView(results, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // Goes into the frame_body container when the layout has one. Otherwise the built view
        // becomes the whole content.
        if (container != null) {
            container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            setContentView(root);
        }
    }
}
