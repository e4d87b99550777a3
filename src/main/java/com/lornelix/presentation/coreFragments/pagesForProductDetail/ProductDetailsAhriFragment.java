/*
 * Shows one AHRI-rated system, set on ahriData before the view is created: its model, system code,
 * ratings line, price and one row per component product. Button clicks emit on the public
 * subjects. The cart button sends one line per product, the stock button (shown only with hasPim)
 * sends the system on loginRequiredSubject, and the matches button sends a copy of the matches. A
 * ValidationListener host gets onFailure with TAG on resume and onSuccess on pause.
 */
package com.lornelix.presentation.coreFragments.pagesForProductDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.es.CEdev.R;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.search.ahri.AhriProductBase;
import com.selveno.domain.models.search.ahri.AhriResultsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ahri.AhriMatch;
import api.ValidationListener;
import app.contractor.web.FontLoader;
import subjects.Subject2;

/**
 * An AHRI-rated system of a product: its ratings and component models, with buttons to add the
 * whole system to the cart, check stock and see the matching systems. The host listens to the
 * public subjects while the page is shown.
 */
public class ProductDetailsAhriFragment extends BaseFragment {

    public static final String TAG = "ProductDetailsAhriFragment";

    /** The rated system shown; set before the page is shown. */
    public AhriResultsData ahriData;
    /** Whether the product has full product information (then stock can be checked). */
    public boolean hasPim;

    /** Emits the cart lines (List of HashMap with "product_id" and "qty") to add. */
    public final Subject2<Object> addToCartSubject = Subject2.create();
    /** Emits when the user asks for stock, which needs an account. */
    public final Subject2<Object> loginRequiredSubject = Subject2.create();
    /** Emits the matching systems (ArrayList of AhriMatch) to list. */
    public final Subject2<Object> associatedProductsSubject = Subject2.create();
    /** Emits inventory data to show availability for. */
    public final Subject2<Object> inventorySubject = Subject2.create();

    /**
     * Set only when the activity implements ValidationListener; otherwise resume and pause report
     * nothing.
     */
    private ValidationListener host;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product_details_ahri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof ValidationListener) {
            host = (ValidationListener) getActivity();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        TextView modelText = rootView.findViewById(R.id.ahri_model_number);
        TextView systemText = rootView.findViewById(R.id.ahri_system_code);
        TextView ratingsText = rootView.findViewById(R.id.ahri_ratings);
        TextView priceText = rootView.findViewById(R.id.ahri_price);
        LinearLayout components = rootView.findViewById(R.id.ahri_components);
        Button addToCartButton = rootView.findViewById(R.id.ahri_add_to_cart);
        Button stockButton = rootView.findViewById(R.id.ahri_check_stock);
        Button matchesButton = rootView.findViewById(R.id.ahri_matches);

        modelText.setTypeface(FontLoader.getBoldFont(getActivity()));
        systemText.setTypeface(FontLoader.getRegularFont(getActivity()));
        ratingsText.setTypeface(FontLoader.getRegularFont(getActivity()));
        priceText.setTypeface(FontLoader.getBoldFont(getActivity()));

        // Without data, the styled but empty layout is returned and no click listeners are set, so
        // the buttons do nothing.
        if (ahriData == null) {
            return rootView;
        }
        modelText.setText(ahriData.modelNumber);
        // A null system code leaves the text empty instead of formatting the ahri_system_code
        // string with it.
        systemText.setText(ahriData.systemCode == null ? "" : getString(R.string.ahri_system_code, ahriData.systemCode));
        ratingsText.setText(formatRatings(ahriData));
        priceText.setText(ahriData.formattedPrice);
        // The price is hidden when the data carries no formatted price.
        priceText.setVisibility(ahriData.formattedPrice == null ? View.GONE : View.VISIBLE);

        // Rows follow systemProducts order: primary, then secondary, then tertiary. Each label
        // prefers the model number and falls back to the MPN.
        for (AhriProductBase product : systemProducts()) {
            TextView row = (TextView) inflater.inflate(R.layout.item_ahri_component, components, false);
            row.setTypeface(FontLoader.getRegularFont(getActivity()));
            row.setText(product.modelNumber != null ? product.modelNumber : product.mpn);
            components.addView(row);
        }

        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lines are built at click time from whatever ahriData holds at that moment.
                addToCartSubject.onNext(buildCartLines());
            }
        });
        // hasPim is read once here; changing it later does not update the button.
        stockButton.setVisibility(hasPim ? View.VISIBLE : View.GONE);
        stockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginRequiredSubject.onNext(ahriData);
            }
        });
        // The button is hidden for null or empty matches, so a click below finds a non-null list
        // unless matches is changed after the view is built.
        matchesButton.setVisibility(ahriData.matches == null || ahriData.matches.isEmpty() ? View.GONE : View.VISIBLE);
        matchesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Receivers get their own list, so changes they make do not reach
                // ahriData.matches.
                associatedProductsSubject.onNext(new ArrayList<AhriMatch>(ahriData.matches));
            }
        });
        return rootView;
    }

    /** "SEER 16.0 · EER 13.0 · AFUE 96.0 · 36000 BTU/h"; ratings that are missing are left out. */
    private static String formatRatings(AhriResultsData data) {
        // Example: seer 16.04 and eer 12.96 with the rest null give "SEER 16.0 · EER 13.0". %.1f
        // rounds to one decimal and uses the device locale, so the decimal mark may be a comma.
        // btuh and heatingCapacity are appended unformatted in their own string form.
        List<String> parts = new ArrayList<>();
        if (data.seer != null) {
            parts.add(String.format(Locale.getDefault(), "SEER %.1f", data.seer));
        }
        if (data.eer != null) {
            parts.add(String.format(Locale.getDefault(), "EER %.1f", data.eer));
        }
        if (data.afue != null) {
            parts.add(String.format(Locale.getDefault(), "AFUE %.1f", data.afue));
        }
        if (data.btuh != null) {
            parts.add(data.btuh + " BTU/h");
        }
        if (data.heatingCapacity != null) {
            parts.add(data.heatingCapacity + " BTU/h heating");
        }
        // The separator goes only between entries; with every rating missing the result is an
        // empty string.
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (text.length() > 0) {
                text.append(" \u00b7 ");
            }
            text.append(part);
        }
        return text.toString();
    }

    /** The system's products: primary, secondary and tertiary. */
    private List<AhriProductBase> systemProducts() {
        // Builds a new list on each call; null groups are skipped and products are not
        // de-duplicated.
        List<AhriProductBase> products = new ArrayList<>();
        if (ahriData.primaryProducts != null) {
            products.addAll(ahriData.primaryProducts);
        }
        if (ahriData.secondaryProducts != null) {
            products.addAll(ahriData.secondaryProducts);
        }
        if (ahriData.tertiaryProducts != null) {
            products.addAll(ahriData.tertiaryProducts);
        }
        return products;
    }

    /** One cart line of quantity 1 per product of the system. */
    private List<HashMap<String, String>> buildCartLines() {
        List<HashMap<String, String>> lines = new ArrayList<>();
        for (AhriProductBase product : systemProducts()) {
            // The id prefers the MPN and falls back to the model number, the reverse of the order
            // used for the component row labels.
            String id = product.mpn != null ? product.mpn : product.modelNumber;
            // Products with neither value are left out, so the list can be shorter than the rows
            // shown, or empty.
            if (id == null) {
                continue;
            }
            HashMap<String, String> line = new HashMap<>();
            line.put("product_id", id);
            // Quantities are strings, and a product listed twice gives two separate lines.
            line.put("qty", "1");
            lines.add(line);
        }
        return lines;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null) {
            host.onFailure(TAG);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (host != null) {
            host.onSuccess(TAG);
        }
    }
}
