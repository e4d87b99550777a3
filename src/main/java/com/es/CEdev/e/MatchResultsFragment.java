/*
 * Fills a list with AHRI matched systems, each shown as a multi-line text row, from results the
 * host hands in or from a search this screen starts itself in onResume. The search goes through
 * the shared AhriRequestManager: fresh subjects are put on it, subscribed here, and released after
 * the first result or error and whenever the screen pauses. showResults rebuilds the whole list
 * from searchResults and reports the row count on eventSubject. A row is turned into an
 * AhriResultsData and opened in the product details screen.
 */
package com.es.CEdev.e;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentLifecycleListener;
import com.es.CEdev.managers.AhriRequestManager;
import com.es.CEdev.models.ahri.response.AhriResponse;
import com.es.CEdev.models.ahri.results.AhriSystem;
import com.es.CEdev.models.ahriproduct.info.AhriProductInfo;
import com.es.CEdev.utils.AppServices;
import com.es.CEdev.utils.DateUtils;
import com.selveno.domain.models.search.ahri.AhriProductBase;
import com.selveno.domain.models.search.ahri.AhriResultsData;

import app.locator.ServiceLocator;
import ui.AppNavigator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * AHRI matched systems for a product: one row per certified system with its ratings and units.
 * The results come from the host (searchResults) or, when none were given, from a search for the
 * product's model, which is then reported on resultsSubject. A refresh asks the host for stock
 * and prices again through priceRequestSubject. A row opens that system's details.
 */
public class MatchResultsFragment extends Fragment {

    /**
     * Reported to a FragmentLifecycleListener activity on every resume and pause.
     */
    private static final String NAME = "ahriMatchResults";

    /** Events of the screen, for the host. */
    public rx.subjects.PublishSubject<Object> eventSubject = rx.subjects.PublishSubject.create();
    /** Asks the host to look up stock and prices of the shown systems. */
    public rx.subjects.PublishSubject<Object> priceRequestSubject = rx.subjects.PublishSubject.create();
    /** Results the screen searched itself ({@link AhriResponse}). */
    public rx.subjects.PublishSubject<Object> resultsSubject = rx.subjects.PublishSubject.create();

    /** The results came from a search by certificate (system needs). */
    public boolean fromCertificateSearch;
    /**
     * Null means nothing is loaded yet, and onResume then searches. Row clicks index into its
     * results list, so the list rows must stay in the same order as this list.
     */
    public AhriResponse searchResults;
    /**
     * Gives the header text and the model the search uses; while it is null the header stays blank
     * and no search runs.
     */
    public AhriProductInfo productInfo;

    /** Refreshes stock and prices when the host's refresh fires. */
    public rx.functions.Action1<Object> refreshAction = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object ignored) {
            // The payload is always true; only the emission matters here.
            priceRequestSubject.onNext(true);
        }
    };

    /** Shows results handed in by the host (for example filtered ones). */
    public rx.functions.Action1<Object> resultsAction = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object results) {
            // Values of any other type are ignored.
            if (results instanceof AhriResponse) {
                searchResults = (AhriResponse) results;
                // Before onCreateView this only stores the results, because showResults returns
                // early while adapter is null; onResume shows them later.
                showResults();
            }
        }
    };

    /**
     * Null until onCreateView; showResults uses that as its "no view yet" guard.
     */
    private ArrayAdapter<String> adapter;
    private TextView header;
    private TextView message;
    private ProgressBar progress;
    /**
     * Kept so release can drop the callbacks of a search that is still running.
     */
    private rx.Subscription resultSubscription;
    private rx.Subscription errorSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(context);
        root.addView(header);
        message = new TextView(context);
        root.addView(message);
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        root.addView(progress);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        // The click position is used directly as the index into searchResults.results, which holds
        // because showResults adds exactly one row per system, in list order.
        list.setOnItemClickListener((parent, row, position, id) -> openSystem(searchResults.results.get(position)));
        // Zero height with weight 1 lets the list take whatever height the header, message and
        // progress bar leave.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (productInfo != null) {
            // A certificate search names the needs in the description; otherwise the model number
            // is shown, falling back to the MPN.
            header.setText(fromCertificateSearch
                    ? "Systems for " + productInfo.getDescription()
                    : "Systems for " + value(productInfo.getModelNumber(), productInfo.getMpn()));
        }
        // A search runs only when nothing was handed in. Once a response has arrived it stays in
        // searchResults, so a later resume shows it again without searching.
        if (searchResults == null && productInfo != null) {
            searchForProduct();
        } else {
            showResults();
        }
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentAttached(NAME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the subscriptions here means a pending search is abandoned. searchResults is
        // still null, so the next resume starts the search again.
        release();
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentDetached(NAME);
        }
    }

    /**
     * Tells the user that stock or prices could not be loaded and that a refresh tries again.
     */
    public void showRetryMessage(String text) {
        // Before the view exists the text is dropped.
        if (message != null) {
            message.setText(text);
        }
    }

    private void searchForProduct() {
        String model = value(productInfo.getModelNumber(), productInfo.getMpn());
        // With neither a model number nor an MPN there is nothing to search for, so the empty
        // state "No matched systems." is shown.
        if (model == null) {
            showResults();
            return;
        }
        AhriRequestManager requests = AppServices.getInstance().getAhriRequestManager(getActivity());
        // Drops subscriptions to the subjects of an earlier search before they are replaced, so
        // old callbacks cannot fire into this screen.
        release();
        // New BehaviorSubjects are needed because a BehaviorSubject replays its latest value to
        // each new subscriber; reusing the old ones could hand this screen an earlier search's
        // result or error at once.
        requests.resultsSubject = rx.subjects.BehaviorSubject.create();
        requests.errorSubject = rx.subjects.BehaviorSubject.create();
        resultSubscription = requests.resultsSubject.subscribe(new rx.functions.Action1<AhriResponse>() {
            @Override
            public void call(AhriResponse response) {
                // Releasing first means only the first response is handled.
                release();
                searchResults = response;
                // The host is told about the searched results before they are shown.
                resultsSubject.onNext(response);
                showResults();
            }
        });
        errorSubscription = requests.errorSubject.subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object error) {
                // searchResults stays null after an error, so the next resume tries the search
                // again.
                release();
                progress.setVisibility(View.GONE);
                message.setText("The matched systems could not be loaded.");
            }
        });
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // The product is looked up as the outdoor unit of a system.
        params.put("outdoor_mpn", model);
        requests.searchParams = params;
        progress.setVisibility(View.VISIBLE);
        requests.search(params);
    }

    private void showResults() {
        // Called from actions the host may fire before the view exists.
        if (adapter == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        adapter.clear();
        List<String> rows = new ArrayList<>();
        if (searchResults != null) {
            for (AhriSystem system : searchResults.results) {
                rows.add(describe(system));
            }
        }
        adapter.addAll(rows);
        message.setText(rows.isEmpty() ? "No matched systems." : "");
        // Emits the row count as an Integer, including zero.
        eventSubject.onNext(rows.size());
    }

    /**
     * Each part is added only when present, and trim removes the trailing spaces after the last
     * rating and a leading newline. For example, with no reference number, only SEER and one
     * outdoor unit with BOM number B, the text is the formatted SEER, " SEER", a newline and
     * "Outdoor: B".
     */
    private static String describe(AhriSystem system) {
        StringBuilder text = new StringBuilder();
        if (system.ahriReferenceNumber != null) {
            text.append("AHRI ").append(system.ahriReferenceNumber).append('\n');
        }
        if (system.seer != null) {
            text.append(DateUtils.formatNumber(system.seer)).append(" SEER  ");
        }
        if (system.eer != null) {
            text.append(DateUtils.formatNumber(system.eer)).append(" EER  ");
        }
        if (system.afue != null) {
            text.append(DateUtils.formatNumber(system.afue)).append("% AFUE");
        }
        if (system.totalPrice != null) {
            text.append('\n').append("System price ").append(app.contractor.web.Utility.formatPrice(system.totalPrice));
        }
        if (system.available != null) {
            text.append('\n').append(system.available).append(" systems available");
        }
        appendUnits(text, "Outdoor", system.firstColumn);
        appendUnits(text, "Indoor", system.secondColumn);
        appendUnits(text, "Furnace", system.thirdColumn);
        return text.toString().trim();
    }

    private static void appendUnits(StringBuilder text, String label, List<AhriSystem.Unit> units) {
        if (units == null) {
            return;
        }
        for (AhriSystem.Unit unit : units) {
            // The BOM number is preferred, then the coil number, then the model number; a unit
            // with none of them gets no line.
            String number = value(unit.bomNumber, value(unit.coilNumber, unit.modelNumber));
            if (number != null) {
                text.append('\n').append(label).append(": ").append(number);
            }
        }
    }

    /**
     * Opens the system's details page (productDetailsAhri) with the system as the AHRI result it
     * reads: its ratings, price and the units of its three columns.
     */
    private void openSystem(AhriSystem system) {
        AhriResultsData data = new AhriResultsData();
        data.modelNumber = system.ahriReferenceNumber;
        data.systemCode = system.systemType;
        data.seer = system.seer;
        data.eer = system.eer;
        data.afue = system.afue;
        // The capacity is converted with intValue(), which drops any fraction.
        data.btuh = system.coolingCapacity == null ? null : system.coolingCapacity.intValue();
        data.formattedPrice = system.totalPrice == null ? null : app.contractor.web.Utility.formatPrice(system.totalPrice);
        // Both fields refer to the same list object, so a change made through one name shows under
        // the other.
        data.condensers = data.primaryProducts = products(system.firstColumn);
        data.evaporators = data.secondaryProducts = products(system.secondColumn);
        data.furnaces = data.tertiaryProducts = products(system.thirdColumn);
        // The details page reads the system from the "productInfo2" extra, and "currentFragment"
        // selects which page to show.
        startActivity(ServiceLocator.get(AppNavigator.class).productDetailsIntent(getActivity())
                .putExtra("currentFragment", "productDetailsAhri")
                .putExtra("productInfo2", data));
    }

    /**
     * Returns an empty list for null. Unlike appendUnits, it adds a product for every unit, even
     * one with no number, whose mpn is then null.
     */
    private static List<AhriProductBase> products(List<AhriSystem.Unit> units) {
        List<AhriProductBase> products = new ArrayList<>();
        if (units == null) {
            return products;
        }
        for (AhriSystem.Unit unit : units) {
            AhriProductBase product = new AhriProductBase();
            // mpn and modelNumber get the same value, chosen in the same order as in appendUnits.
            product.mpn = product.modelNumber = value(unit.bomNumber, value(unit.coilNumber, unit.modelNumber));
            products.add(product);
        }
        return products;
    }

    /**
     * Can be called any number of times; each subscription is dropped at most once and then
     * nulled.
     */
    private void release() {
        if (resultSubscription != null) {
            resultSubscription.unsubscribe();
            resultSubscription = null;
        }
        if (errorSubscription != null) {
            errorSubscription.unsubscribe();
            errorSubscription = null;
        }
    }

    private static String value(String first, String second) {
        // Returns the first argument that is neither null nor empty: ("", "X") gives "X", and
        // (null, "") gives null.
        return first != null && !first.isEmpty() ? first : (second != null && !second.isEmpty() ? second : null);
    }
}
