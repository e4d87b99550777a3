/*
 * Static helpers that wire the warranty search screen's views. They share no state of their own:
 * the ManufacturerSelector the caller passes holds the current manufacturer key, the key list and
 * the spinner. Calling initManufacturer before setUpManufacturerPicker puts the current key into
 * the list, so the picker counts it toward its visibility check and can select it.
 * updateBranchInfo reports the California status through a callback, and submitSearch takes that
 * status as a nullable flag.
 */
package ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.es.CEdev.R;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import adapters.SuggestionAdapter;
import app.contractor.web.FontLoader;
import app.contractor.web.WarrantySearchHelper;
import app.settings.AppSettings;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import listeners.FormSubmitListener;
import manufacturer.ManufacturerSelector;
import preferences.AppPreferences;
import scan.ScanSource;

/**
 * View set-up of the warranty search screen: header, texts, manufacturer picker, California
 * notice, and the search itself.
 */
public final class EntitlementSearchViews {

    /**
     * Matched case-insensitively against the branch address's state code, so "ca" counts as
     * California too.
     */
    private static final String CALIFORNIA = "CA";

    /**
     * Private, so the class only serves its static helpers.
     */
    private EntitlementSearchViews() {
    }

    /** Sets the header title and description. */
    public static void setUpHeader(Activity activity, View rootView) {
        TextView title = rootView.findViewById(R.id.entitlement_header_title);
        TextView description = rootView.findViewById(R.id.entitlement_header_description);
        // If either view is missing from the layout, nothing is set, so the header is never left
        // half styled.
        if (title != null && description != null) {
            WarrantySearchHelper.setTitleAndDescription(activity, title, description);
            title.setTypeface(getBoldFont(activity));
            description.setTypeface(FontLoader.getRegularFont(activity));
        }
    }

    /**
     * Returns FontLoader's bold font; it is used here for the header title and the header label.
     */
    public static Typeface getBoldFont(Activity activity) {
        return FontLoader.getBoldFont(activity);
    }

    public static void styleHeaderLabel(Activity activity, TextView headerLabel) {
        headerLabel.setTypeface(getBoldFont(activity));
        headerLabel.setText(R.string.entitlement_search_header_label);
    }

    public static void setUpInstructionTexts(Activity activity, TextView instructionText, TextView subtitleText) {
        instructionText.setText(R.string.entitlement_search_instruction);
        subtitleText.setText(R.string.entitlement_search_subtitle);
    }

    /** Uses the stored manufacturer, or the default carrier when none is stored. */
    public static void initManufacturer(String manufacturerKey, ManufacturerSelector selector) {
        // A null or empty key falls back to the first value of AppSettings.carrierPair, so the
        // selector always gets a key.
        String key = manufacturerKey == null || manufacturerKey.isEmpty()
                ? AppSettings.carrierPair.first : manufacturerKey;
        selector.setManufacturerKey(key);
        // The key is added only when absent, which keeps duplicates out of the list and puts a
        // stored key that is not among the listed manufacturers into the picker.
        if (!selector.getManufacturerKeys().contains(key)) {
            selector.getManufacturerKeys().add(key);
        }
    }

    /**
     * Fills the manufacturer picker; with a single manufacturer the picker is hidden. Picking
     * another manufacturer reloads that manufacturer's search history and runs onChanged.
     */
    public static void setUpManufacturerPicker(final Activity activity, View rootView,
                                               final ManufacturerSelector selector,
                                               final SuggestionAdapter suggestionAdapter,
                                               final AppPreferences historyStore,
                                               View dropdownContainer,
                                               final AutoCompleteTextView searchInput,
                                               final Function0<Unit> onChanged) {
        final Spinner spinner = rootView.findViewById(R.id.manufacturer_spinner);
        selector.setSpinner(spinner);
        // The selector gets the spinner even when it is null. With no spinner in the layout, or
        // one key or fewer (for example keys [X]), the container is hidden and no adapter or
        // listener is set.
        if (spinner == null || selector.getManufacturerKeys().size() <= 1) {
            dropdownContainer.setVisibility(View.GONE);
            return;
        }
        dropdownContainer.setVisibility(View.VISIBLE);
        // The adapter shows the selector's own key list, so a spinner position indexes straight
        // into getManufacturerKeys().
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, selector.getManufacturerKeys());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // indexOf returns -1 when the current key is not in the list, and Math.max turns that into
        // 0. The first entry is then shown, but the selector's key stays as it was.
        spinner.setSelection(Math.max(0, selector.getManufacturerKeys().indexOf(selector.getManufacturerKey())));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String key = selector.getManufacturerKeys().get(position);
                // Re-picking the current key returns early, and so does the first selection the
                // spinner reports after setSelection. The history is then not reloaded and the
                // typed text is kept.
                if (key.equals(selector.getManufacturerKey())) {
                    return;
                }
                // The key is set first, so the history loaded next and the onChanged callback both
                // see the new manufacturer. The search field is cleared so no text typed under the
                // old manufacturer stays behind.
                selector.setManufacturerKey(key);
                suggestionAdapter.setItems(WarrantySearchHelper.getSearchHistory(activity, key));
                searchInput.setText("");
                onChanged.invoke();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Runs the warranty search for the typed serial number (and last name, when given). */
    public static void submitSearch(Activity activity, String manufacturerKey,
                                    AutoCompleteTextView searchInput, ScanSource searchType,
                                    SuggestionAdapter suggestionAdapter, FormSubmitListener listener,
                                    boolean flashEnabled, ImageButton flashButton,
                                    LinearLayout resultPanel, EditText lastNameInput,
                                    Boolean inCalifornia) {
        // Boolean.TRUE.equals turns a null status into false, so a search run before any branch
        // report counts as outside California.
        WarrantySearchHelper.performProductSearch(activity, manufacturerKey, searchInput, searchType,
                suggestionAdapter, listener, flashEnabled, flashButton, resultPanel, lastNameInput,
                Boolean.TRUE.equals(inCalifornia));
    }

    /**
     * Shows the California notice when the branch is in California and reports whether it is.
     */
    public static void updateBranchInfo(View rootView, String manufacturerKey,
                                        DataBranchInformation branchInfo,
                                        Function1<Boolean, Unit> onCalifornia) {
        // A missing branch or address gives false, and only a state code equal to "CA" in any case
        // gives true.
        boolean inCalifornia = branchInfo != null && branchInfo.address != null
                && CALIFORNIA.equalsIgnoreCase(branchInfo.address.getStateCode());
        View notice = rootView.findViewById(R.id.california_notice);
        // The notice is optional in the layout; the callback below still runs without it.
        if (notice != null) {
            notice.setVisibility(inCalifornia ? View.VISIBLE : View.GONE);
        }
        // The callback is invoked on every call with true or false, so the caller's status also
        // resets when the branch is no longer in California.
        onCalifornia.invoke(inCalifornia);
    }
}
