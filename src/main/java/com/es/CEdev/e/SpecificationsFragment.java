/*
 * Builds a search form in code and checks its input. It turns the tonnage into a BTU/h range and
 * runs an AHRI search through the shared AhriRequestManager, using fresh subjects that it
 * subscribes to before the search starts. A non-empty response relaunches the current activity on
 * the match results page, carrying the response and a description. The subscriptions are released
 * after the first callback and when the view is destroyed, but not on pause, so a search started
 * before a pause can still deliver.
 */
package com.es.CEdev.e;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentLifecycleListener;
import com.es.CEdev.managers.AhriRequestManager;
import com.es.CEdev.models.ahri.response.AhriResponse;
import com.es.CEdev.models.ahriproduct.info.AhriProductInfo;
import com.es.CEdev.utils.AppServices;

import java.util.LinkedHashMap;

/**
 * AHRI search by system needs: the user gives the system type, the cooling capacity and a minimum
 * efficiency, and the matching certified systems open in the match results screen. Every step is
 * also reported on eventSubject ("search", "results", "noResults", "error").
 */
public class SpecificationsFragment extends Fragment {

    /** Name this screen reports to its host when attached or detached. */
    private static final String NAME = "ahriSearchSystemNeeds";

    /**
     * Parallel to SYSTEM_LABELS by index: the spinner shows the labels, and its selected position
     * picks the code sent to the search, so both arrays must keep the same length and order.
     */
    private static final String[] SYSTEM_TYPES = {"StraightCool", "HeatPump", "CoolHeat", "HeatPumpHybrid"};
    private static final String[] SYSTEM_LABELS = {"Straight cool", "Heat pump", "Cooling with furnace", "Hybrid heat pump"};

    /** Events of the search, for the host. */
    public rx.subjects.PublishSubject<Object> eventSubject = rx.subjects.PublishSubject.create();

    /**
     * Views are held so that search and the callbacks can read the input and show progress and
     * messages.
     */
    private Spinner systemType;
    private EditText tonnage;
    private EditText minimumSeer;
    private ProgressBar progress;
    private TextView message;
    private rx.Subscription resultSubscription;
    private rx.Subscription errorSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; at density 2.0 that is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);

        form.addView(label("System type"));
        systemType = new Spinner(context);
        systemType.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, SYSTEM_LABELS));
        form.addView(systemType);

        form.addView(label("Cooling capacity (tons)"));
        tonnage = new EditText(context);
        // The keyboard allows decimals, such as 2.5 tons.
        tonnage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        form.addView(tonnage);

        form.addView(label("Minimum SEER"));
        minimumSeer = new EditText(context);
        minimumSeer.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        form.addView(minimumSeer);

        Button search = new Button(context);
        search.setText("Find matched systems");
        search.setOnClickListener(view -> search());
        form.addView(search);

        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        form.addView(progress);
        message = new TextView(context);
        form.addView(message);

        scroll.addView(form);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentAttached(NAME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentDetached(NAME);
        }
    }

    /**
     * Releasing here rather than in onPause lets a running search complete while the screen is
     * paused, and stops callbacks once the views are gone.
     */
    @Override
    public void onDestroyView() {
        release();
        super.onDestroyView();
    }

    private TextView label(String text) {
        TextView label = new TextView(getActivity());
        label.setText(text);
        return label;
    }

    private void search() {
        Double tons = number(tonnage);
        // number returns null for empty or non-numeric text, and zero or negative tonnage is
        // rejected as well.
        if (tons == null || tons <= 0) {
            message.setText("Enter the cooling capacity in tons.");
            return;
        }
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("system_type", SYSTEM_TYPES[systemType.getSelectedItemPosition()]);
        // A ton is 12,000 BTU/h; the search accepts systems within half a ton either side.
        params.put("cooling_capacity_min", Math.round((tons - 0.5) * 12000));
        // Math.round on a double gives a long, so the bounds are sent as Long. For 3 tons, min is
        // round(2.5 × 12000) = 30000 and max is round(3.5 × 12000) = 42000.
        params.put("cooling_capacity_max", Math.round((tons + 0.5) * 12000));
        // The minimum SEER is optional: blank or unparseable text simply leaves seer_min out of
        // the search.
        Double seer = number(minimumSeer);
        if (seer != null) {
            params.put("seer_min", seer);
        }

        AhriRequestManager requests = AppServices.getInstance().getAhriRequestManager(getActivity());
        // Clears any earlier search's subscriptions before the manager's subjects are replaced, so
        // only the latest search can answer.
        release();
        requests.resultsSubject = rx.subjects.BehaviorSubject.create();
        requests.errorSubject = rx.subjects.BehaviorSubject.create();
        resultSubscription = requests.resultsSubject.subscribe(new rx.functions.Action1<AhriResponse>() {
            @Override
            public void call(AhriResponse response) {
                // Release first, so only the first response is handled.
                release();
                showResults(response);
            }
        });
        errorSubscription = requests.errorSubject.subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object error) {
                release();
                progress.setVisibility(View.GONE);
                message.setText("The search could not be completed. Please try again.");
                eventSubject.onNext("error");
            }
        });
        // Both subscriptions are in place before search is called, so even a result delivered
        // during the call is caught.
        requests.searchParams = params;
        progress.setVisibility(View.VISIBLE);
        message.setText("");
        // "search" is emitted before the request, and then exactly one of "results", "noResults"
        // or "error" follows, unless the view is destroyed first.
        eventSubject.onNext("search");
        requests.search(params);
    }

    private void showResults(AhriResponse response) {
        progress.setVisibility(View.GONE);
        // A null response and one with an empty list are both treated as no match and stay on this
        // form.
        if (response == null || response.results.isEmpty()) {
            message.setText("No certified systems match these needs.");
            eventSubject.onNext("noResults");
            return;
        }
        eventSubject.onNext("results");
        AhriProductInfo info = new AhriProductInfo();
        // The description joins the chosen label with the tonnage text as typed, for example "Heat
        // pump, 2.5 tons".
        info.setDescription(systemType.getSelectedItem() + ", " + tonnage.getText() + " tons");
        // Starts a new instance of the current activity class. "currentFragment" names the match
        // results page, whose results come from the response extra.
        Intent intent = new Intent(getActivity(), getActivity().getClass());
        intent.putExtra("currentFragment", "ahriMatchResults");
        intent.putExtra("productInfo", info);
        intent.putExtra("searchResultsByCertificate", response);
        startActivity(intent);
    }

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

    /**
     * Returns null for empty or non-numeric text, so callers treat blank and invalid input alike.
     */
    private static Double number(EditText field) {
        try {
            return Double.parseDouble(field.getText().toString().trim());
        } catch (NumberFormatException notNumber) {
            return null;
        }
    }
}
