/*
 * Builds its views in code; on each resume it reads the arguments again to refresh the title and
 * the documents link, and fetches the parts list only when the criteria key differs from the one
 * last requested. The fetch goes through AppServices.Http with the region code. The JSON answer is
 * flattened into one display string per part by rows and text, and showParts fills the adapter
 * with those strings or reports a failure. loadedKey is the shared state that stops a refetch on
 * every resume; it is cleared when the views are rebuilt and after a failed fetch. A
 * FragmentListener host hears shown, changed and hidden under the fragment's tag.
 */
package com.es.CEdev.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.utils.AppServices;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;

/**
 * The parts list (bill of materials) of a product model: one row per part with its number,
 * description and quantity. Arguments: "partsListCriteriaKey", "partsListModelDescription",
 * "partsListBrandKey" and "partsListVisibility" (whether the link to the model's documents
 * shows). The link emits the criteria key on showDocumentsSubject and on docsClicks.
 */
public class PartsListFragment extends Fragment {

    /** The user asked for the documents of the same model (emits the criteria key). */
    public rx.subjects.PublishSubject<Object> showDocumentsSubject = rx.subjects.PublishSubject.create();
    /** Same request, for the product screens. */
    public rx.subjects.PublishSubject<Object> docsClicks = rx.subjects.PublishSubject.create();

    /**
     * Holds the rows shown in the list; it stays null until onCreateView runs, and showParts
     * checks that before touching any view.
     */
    private ArrayAdapter<String> adapter;
    private TextView title;
    private TextView message;
    private ProgressBar progress;
    private Button documentsButton;
    /**
     * Criteria key of the last fetch started or finished; null means nothing is loaded, so the
     * next onResume fetches.
     */
    private String loadedKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        root.addView(title);
        documentsButton = new Button(context);
        documentsButton.setText("Documents");
        // The key is read from the arguments at click time, so it is null when no criteria key was
        // passed; both subjects get the same value, showDocumentsSubject first.
        documentsButton.setOnClickListener(view -> {
            String key = criteriaKey();
            showDocumentsSubject.onNext(key);
            docsClicks.onNext(key);
        });
        root.addView(documentsButton);
        progress = new ProgressBar(context);
        root.addView(progress);
        message = new TextView(context);
        root.addView(message);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        // A new view starts with an empty adapter, so forgetting the key here makes the next
        // onResume fetch again rather than leave the fresh list blank.
        loadedKey = null;
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Missing arguments behave as an empty bundle, giving an empty title and a visible
        // documents link.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String description = args.getString("partsListModelDescription", "");
        String brand = args.getString("partsListBrandKey", "");
        // Example: description D1 with brand B2 gives "D1 (B2)"; an empty or missing brand shows
        // the description alone.
        title.setText(brand == null || brand.isEmpty() ? description : description + " (" + brand + ")");
        documentsButton.setVisibility(args.getBoolean("partsListVisibility", true) ? View.VISIBLE : View.GONE);
        String key = criteriaKey();
        // Fetches only on a new key: resuming on the same model keeps the shown list, and a
        // missing key fetches nothing.
        if (key != null && !key.equals(loadedKey)) {
            load(key);
        }
        if (getActivity() instanceof FragmentListener) {
            FragmentListener host = (FragmentListener) getActivity();
            host.onFragmentShown(getTag());
            host.onFragmentChanged(getTag());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(getTag());
        }
    }

    private String criteriaKey() {
        return getArguments() == null ? null : getArguments().getString("partsListCriteriaKey");
    }

    private void load(final String key) {
        // Set before the request starts, so a resume while it is still running does not start a
        // second fetch for the same key.
        loadedKey = key;
        progress.setVisibility(View.VISIBLE);
        message.setText("");
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("region_code", AppSettings.regionCode);
        // The key goes into the path as it is; for example, key K1 requests
        // api/product/K1/parts_list with region_code as a parameter.
        new AppServices.Http(getActivity()).<JsonElement>get("api/product/" + key + "/parts_list", params, JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        showParts(rows(answer));
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        // Forgetting the key lets the next onResume retry; showParts(null) then
                        // shows the load error.
                        loadedKey = null;
                        showParts(null);
                    }
                });
    }

    private void showParts(List<String> parts) {
        // A callback that arrives before any view was created changes nothing.
        if (adapter == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        // Old rows are removed in every case, so an empty or failed answer never leaves the
        // previous model's parts on screen.
        adapter.clear();
        if (parts == null) {
            message.setText("The parts list could not be loaded.");
        } else if (parts.isEmpty()) {
            message.setText("This model has no parts list.");
        } else {
            adapter.addAll(parts);
        }
    }

    /**
     * Accepts either a bare JSON array or an object whose first array-valued field among parts,
     * data, items and results holds the parts; anything else, null included, gives an empty list,
     * which showParts reports as no parts list.
     */
    private static List<String> rows(JsonElement answer) {
        List<String> rows = new ArrayList<>();
        JsonArray array = null;
        if (answer != null && answer.isJsonArray()) {
            array = answer.getAsJsonArray();
        } else if (answer != null && answer.isJsonObject()) {
            for (String key : new String[]{"parts", "data", "items", "results"}) {
                JsonElement value = answer.getAsJsonObject().get(key);
                if (value != null && value.isJsonArray()) {
                    array = value.getAsJsonArray();
                    break;
                }
            }
        }
        if (array == null) {
            return rows;
        }
        // Entries that are not objects are skipped, so there can be fewer rows than array
        // elements.
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject part = element.getAsJsonObject();
            String number = text(part, "part_number", "partNumber", "item_number");
            String description = text(part, "description", "name");
            String quantity = text(part, "quantity", "qty");
            // Example: number P1, description Bolt and quantity 4 give "P1 - Bolt (x4)"; with no
            // number it is "Bolt (x4)". A part with none of the three fields still adds an empty
            // row.
            StringBuilder row = new StringBuilder();
            row.append(number == null ? "" : number);
            if (description != null) {
                row.append(row.length() > 0 ? " - " : "").append(description);
            }
            if (quantity != null) {
                row.append(" (x").append(quantity).append(')');
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * Returns the first key whose value is a JSON primitive, as a string; JSON nulls, objects and
     * arrays are passed over, and null comes back when no key matches.
     */
    private static String text(JsonObject object, String... keys) {
        for (String key : keys) {
            JsonElement value = object.get(key);
            if (value != null && value.isJsonPrimitive()) {
                return value.getAsString();
            }
        }
        return null;
    }
}
