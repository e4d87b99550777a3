/*
 * Loads the documents of a product model, lists them, and opens a tapped one in a separate viewer
 * activity. The view is built in code. onResume takes the criteria key and description from the
 * arguments when they are non-empty, then sets the title and the parts-list link. It starts a load
 * only when the key differs from loadedKey, so returning to the page does not fetch again. load()
 * requests the documents endpoint, read() turns the JSON answer into title and address pairs, and
 * show() fills the documents list and the adapter in the same order so a tapped position maps back
 * to its pair. A failed request clears loadedKey, so the next resume retries.
 */
package com.es.CEdev.fragments.documents;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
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

/**
 * Documents (manuals, spec sheets ...) of a product model; a picked document opens in the
 * document viewer. Arguments: "documentsCriteriaKey", "documentsDescription", "documentsImageUrl"
 * and "documentsVisibility" (whether the link to the parts list shows). The link emits the
 * criteria key on showPartsListSubject.
 */
public class DocumentsFragment extends Fragment {

    /** The user asked for the parts list of the same model (emits the criteria key). */
    public rx.subjects.PublishSubject<Object> showPartsListSubject = rx.subjects.PublishSubject.create();

    /** Criteria key of the documents; the argument wins when given. */
    public String criteriaKey;
    /** Description of the model; the argument wins when given. */
    public String description;

    /**
     * Holds {title, address} pairs at the same indices as the adapter's rows; open() looks up a
     * tapped position here.
     */
    private final List<String[]> documents = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView title;
    private TextView message;
    private ProgressBar progress;
    private Button partsButton;
    /**
     * The key of the last load that was started or succeeded. It is null before any load and after
     * a failure, which lets onResume retry.
     */
    private String loadedKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        root.addView(title);
        partsButton = new Button(context);
        partsButton.setText("Parts list");
        // Emits criteriaKey as it is at click time, which is null if no key was ever given.
        partsButton.setOnClickListener(view -> showPartsListSubject.onNext(criteriaKey));
        root.addView(partsButton);
        progress = new ProgressBar(context);
        root.addView(progress);
        message = new TextView(context);
        root.addView(message);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(documents.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Missing arguments are read as an empty Bundle, so the lookups below return null and the
        // visibility default applies.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String argumentKey = args.getString("documentsCriteriaKey");
        if (argumentKey != null && !argumentKey.isEmpty()) {
            criteriaKey = argumentKey;
        }
        String argumentDescription = args.getString("documentsDescription");
        if (argumentDescription != null && !argumentDescription.isEmpty()) {
            description = argumentDescription;
        }
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentShown(getTag());
        }
        title.setText(description == null ? "" : description);
        // The link shows unless the argument is present and false.
        partsButton.setVisibility(args.getBoolean("documentsVisibility", true) ? View.VISIBLE : View.GONE);
        // Skips the request when this key is already loaded. For example, resuming with key "A"
        // after a successful load of "A" keeps the current list.
        if (criteriaKey != null && !criteriaKey.equals(loadedKey)) {
            load(criteriaKey);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(getTag());
        }
    }

    private void load(String key) {
        // Set before the request, so a resume while the request is still running does not start a
        // second one for the same key.
        loadedKey = key;
        progress.setVisibility(View.VISIBLE);
        message.setText("");
        new AppServices.Http(getActivity()).<JsonElement>get("api/product/" + key + "/documents_with_metadata", null,
                JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        show(read(answer));
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        // Forgetting the key makes the next onResume request it again.
                        loadedKey = null;
                        show(null);
                    }
                });
    }

    private void show(List<String[]> found) {
        // Returns without touching any views when none were built.
        if (adapter == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        documents.clear();
        adapter.clear();
        if (found == null) {
            message.setText("The documents could not be loaded.");
            return;
        }
        // An empty answer still clears the old rows, and the loop below then adds nothing.
        if (found.isEmpty()) {
            message.setText("No documents for this model.");
        }
        for (String[] document : found) {
            documents.add(document);
            adapter.add(document[0]);
        }
    }

    private void open(String[] document) {
        // A document without an address is listed, but tapping it does nothing.
        if (document[1] == null) {
            return;
        }
        Intent intent = new Intent().setClassName(getActivity(), "com.selveno.presentation.activity.DocumentViewingActivity");
        intent.putExtra("documentUri", document[1]);
        intent.putExtra("documentViewPageTitle", document[0]);
        startActivity(intent);
    }

    /** Title and address of each document of the answer. */
    private static List<String[]> read(JsonElement answer) {
        List<String[]> found = new ArrayList<>();
        JsonArray array = null;
        // Accepts a bare array, or an object that holds the array under the first of documents,
        // data or results that is an array. For example, {"data": [...]} uses data when documents
        // is missing or is not an array.
        if (answer != null && answer.isJsonArray()) {
            array = answer.getAsJsonArray();
        } else if (answer != null && answer.isJsonObject()) {
            for (String key : new String[]{"documents", "data", "results"}) {
                JsonElement value = answer.getAsJsonObject().get(key);
                if (value != null && value.isJsonArray()) {
                    array = value.getAsJsonArray();
                    break;
                }
            }
        }
        // Any other shape yields an empty list, which shows as no documents rather than as a load
        // error.
        if (array == null) {
            return found;
        }
        for (JsonElement element : array) {
            // Array elements that are not objects are skipped.
            if (element.isJsonObject()) {
                JsonObject document = element.getAsJsonObject();
                String name = text(document, "description", "title", "name", "document_type");
                String url = text(document, "url", "document_url", "link", "uri");
                // The row title falls back to the address, then to an empty string. The address
                // stays null when none of its keys holds a primitive.
                found.add(new String[]{name == null ? (url == null ? "" : url) : name, url});
            }
        }
        return found;
    }

    /**
     * Returns the first listed key whose value is a JSON primitive, as text; numbers and booleans
     * become their string form. Objects, arrays and JSON null are passed over, and null is
     * returned when no key matches.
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
