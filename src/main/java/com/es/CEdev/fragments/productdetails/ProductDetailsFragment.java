package com.es.CEdev.fragments.productdetails;

import android.app.Activity;
import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.es.CEdev.enums.Availability;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.managers.CartManager;
import com.es.CEdev.managers.SessionHandler;
import com.es.CEdev.models.product.availability.AvailabilityData;
import com.es.CEdev.models.productdetails.response.ProductData;
import com.es.CEdev.models.productdetails.response.ProductDetails;
import com.es.CEdev.models.stock.inventory.InventoryResponse;
import com.es.CEdev.utils.AppServices;

import java.util.HashMap;
import java.util.Map;

/**
 * Details of a product with the ways on from it. Each action is emitted on its subject for the
 * host: specifications, supersede history, parts list, documents, stock per branch (with the
 * {@link AvailabilityData}), add to cart (with the cart item map), sign-in for guests, and AHRI
 * matches without or with a furnace (with the search parameters: "equipmentType" and, for a
 * furnace, "afue_min/max" and "output_heating_capacity_min/max").
 */
public class ProductDetailsFragment extends Fragment {

    /** The product shown. */
    public ProductData product;

    public g.h.b_2<Object> signInClicks = g.h.b_2.e();
    /** Taps on parts of the screen that lead nowhere. */
    public g.h.b_2<Object> unhandledClicks = g.h.b_2.e();
    public g.h.b_2<Object> addToCartClicks = g.h.b_2.e();
    public g.h.b_2<Object> supersedesClicks = g.h.b_2.e();
    public g.h.b_2<Object> specsClicks = g.h.b_2.e();
    public g.h.b_2<Object> availabilityClicks = g.h.b_2.e();
    public g.h.b_2<Object> partsClicks = g.h.b_2.e();
    public g.h.b_2<Object> docsClicks = g.h.b_2.e();
    public g.h.b_2<Object> ahriNoFurnaceClicks = g.h.b_2.e();
    public g.h.b_2<Object> ahriFurnaceClicks = g.h.b_2.e();

    private EditText afueMin;
    private EditText afueMax;
    private EditText heatingMin;
    private EditText heatingMax;
    private g.l inventorySubscription;
    private g.l inventoryErrorSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        final ProductDetails details = product == null ? null : product.getDetails();
        if (details == null) {
            text(content, "The product could not be shown.");
            scroll.addView(content);
            return scroll;
        }
        if (details.imageUrl != null && !details.imageUrl.isEmpty()) {
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setMaxHeight((int) (200 * getResources().getDisplayMetrics().density));
            image.setOnClickListener(view -> unhandledClicks.a_(true));
            content.addView(image);
            AppServices.getInstance().getImageLoader(context).loadUrl(context, details.imageUrl, image);
        }
        text(content, details.productName);
        text(content, details.description);
        if (details.itemNumber != null) {
            text(content, "Item " + details.itemNumber);
        }
        if (details.mpn != null) {
            text(content, "Part number " + details.mpn);
        }
        for (Map.Entry<String, String> attribute : details.getAttributeMap().entrySet()) {
            text(content, attribute.getKey() + ": " + attribute.getValue());
        }

        button(content, "Specifications").setOnClickListener(view -> specsClicks.a_(true));
        button(content, "Supersede history").setOnClickListener(view -> supersedesClicks.a_(true));
        if (details.fetchByCriteriaKey || details.fetchByMpn) {
            button(content, "Parts list").setOnClickListener(view -> partsClicks.a_(true));
            button(content, "Documents").setOnClickListener(view -> docsClicks.a_(true));
        }
        button(content, "Check availability").setOnClickListener(view -> loadAvailability(details));

        SessionHandler session = AppServices.getInstance().getSessionHandler(context);
        if (!session.isLoggedIn()) {
            button(content, "Sign in to buy").setOnClickListener(view -> signInClicks.a_(false));
        } else if (details.hasCartData) {
            button(content, "Add to cart").setOnClickListener(view -> {
                HashMap<String, Object> item = new HashMap<>();
                item.put("item_id", details.itemNumber != null ? details.itemNumber : details.heilerNumber);
                item.put("qty", 1);
                addToCartClicks.a_(item);
            });
        }

        final String equipmentType = details.getAttributeMap().get("Equipment Type");
        if (equipmentType != null) {
            text(content, "AHRI matched systems");
            button(content, "Without furnace").setOnClickListener(view -> {
                HashMap<String, Object> params = new HashMap<>();
                params.put("equipmentType", equipmentType);
                ahriNoFurnaceClicks.a_(params);
            });
            afueMin = number(content, "Furnace AFUE from (%)");
            afueMax = number(content, "Furnace AFUE to (%)");
            heatingMin = number(content, "Heating output from (BTU/h)");
            heatingMax = number(content, "Heating output to (BTU/h)");
            button(content, "With furnace").setOnClickListener(view -> {
                HashMap<String, Object> params = new HashMap<>();
                params.put("equipmentType", equipmentType);
                params.put("afue_min", value(afueMin));
                params.put("afue_max", value(afueMax));
                params.put("output_heating_capacity_min", value(heatingMin));
                params.put("output_heating_capacity_max", value(heatingMax));
                ahriFurnaceClicks.a_(params);
            });
        }
        scroll.addView(content);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentChanged(getTag());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        release();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(getTag());
        }
    }

    /**
     * Looks up the product's stock near the user's branch and emits it on availabilityClicks.
     */
    private void loadAvailability(final ProductDetails details) {
        Activity context = getActivity();
        CartManager cart = AppServices.getInstance().getCartManager(context);
        release();
        inventorySubscription = cart.inventorySubject.a(new g.c.b_2<Object>() {
            @Override
            public void a(Object answer) {
                release();
                availabilityClicks.a_(availabilityOf((InventoryResponse) answer, details));
            }
        });
        inventoryErrorSubscription = cart.inventoryErrorSubject.a(new g.c.b_2<Object>() {
            @Override
            public void a(Object error) {
                release();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Stock could not be loaded.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Object branch = AppServices.getInstance().getSessionHandler(context).getValues().get("my_branch_id");
        String[] branches = branch == null || String.valueOf(branch).isEmpty() ? null : new String[]{String.valueOf(branch)};
        Location location = null;
        try {
            location = AppServices.getInstance().getLocationProvider(context).getLastLocation();
        } catch (RuntimeException unavailable) {
            location = null;
        }
        String item = details.itemNumber != null ? details.itemNumber : details.heilerNumber;
        cart.searchInventory(location, branches, new String[]{item},
                new String[]{Availability.AVAILABLE.toString()}, false, true);
    }

    private static AvailabilityData availabilityOf(InventoryResponse inventory, ProductDetails details) {
        if (inventory != null) {
            for (AvailabilityData availability : inventory.availabilities) {
                if (availability.modelId == null || availability.modelId.equals(details.itemNumber)
                        || availability.modelId.equals(details.heilerNumber)) {
                    return availability;
                }
            }
        }
        AvailabilityData none = new AvailabilityData();
        none.modelId = details.itemNumber;
        none.modelNumber = details.modelNumber;
        return none;
    }

    private void release() {
        if (inventorySubscription != null) {
            inventorySubscription.d_();
            inventorySubscription = null;
        }
        if (inventoryErrorSubscription != null) {
            inventoryErrorSubscription.d_();
            inventoryErrorSubscription = null;
        }
    }

    private static void text(LinearLayout content, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        TextView view = new TextView(content.getContext());
        view.setText(value);
        content.addView(view);
    }

    private static Button button(LinearLayout content, String label) {
        Button button = new Button(content.getContext());
        button.setText(label);
        content.addView(button);
        return button;
    }

    private static EditText number(LinearLayout content, String hint) {
        EditText field = new EditText(content.getContext());
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        content.addView(field);
        return field;
    }

    private static Object value(EditText field) {
        String text = field.getText().toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException notNumber) {
            return null;
        }
    }
}
