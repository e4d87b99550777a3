package com.es.CEdev.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentLifecycleListener;
import com.es.CEdev.models.ahriproduct.info.AhriProductInfo;
import com.es.CEdev.models.product.availability.AvailabilityData;
import com.es.CEdev.models.products.search.ProductSearchResults;
import com.es.CEdev.models.stock.pricing.PricingItem;
import com.es.CEdev.utils.AppServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Results of a product search with the stock and price found for each product. The host loads
 * stock and prices page by page: the screen asks for the next page on searchSubject (false) when
 * the user reaches the end of the list, and for a fresh load on refreshSubject.
 */
public class SearchResultsFragment extends Fragment {

    /** The search result shown (a {@link ProductSearchResults}). */
    public Object searchResult;
    public String searchMode;
    public String searchTitle;
    /** Shared with the host: true loads all results, false the next page. */
    public g.h.b_2<Object> searchSubject;
    /** The user asked to reload stock and prices. */
    public g.h.b_2<Object> refreshSubject = g.h.b_2.e();
    /** A new search result the screen was given. */
    public g.h.b_2<Object> searchResultSubject = g.h.b_2.e();

    /** The products shown, in result order. */
    public List<ResultItem> items = new ArrayList<>();

    private ArrayAdapter<ResultItem> adapter;
    private TextView message;
    private boolean cartEnabled;
    private int shownPages;

    /**
     * One product of the results with the stock and price found for it.
     */
    public static class ResultItem {
        private final AhriProductInfo model;
        private AvailabilityData inventory;
        private PricingItem pricing;

        public ResultItem(AhriProductInfo model) {
            this.model = model;
        }

        public AhriProductInfo getModel() {
            return model;
        }

        public void setInventory(AvailabilityData inventory) {
            this.inventory = inventory;
        }

        public void setPricing(PricingItem pricing) {
            this.pricing = pricing;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder();
            text.append(model.getModelNumber() == null ? "" : model.getModelNumber());
            if (model.getDescription() != null) {
                text.append('\n').append(model.getDescription());
            }
            if (inventory != null) {
                text.append('\n').append(inventory.totalQuantity > 0 ? inventory.totalQuantity + " in stock" : "Out of stock");
            }
            if (pricing != null && pricing.price != null) {
                text.append('\n').append(String.format(Locale.US, "%.2f %s", pricing.price,
                        pricing.currency == null ? "" : pricing.currency));
            }
            return text.toString();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(context);
        root.addView(message);
        Button refresh = new Button(context);
        refresh.setText("Refresh stock and prices");
        refresh.setOnClickListener(view -> refreshSubject.a_(true));
        root.addView(refresh);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<ResultItem>());
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total && searchSubject != null && shownPages > 0) {
                    shownPages = 0;
                    searchSubject.a_(false);
                }
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            if (!cartEnabled) {
                return false;
            }
            List<AhriProductInfo> product = new ArrayList<>();
            product.add(items.get(position).getModel());
            AppServices.getInstance().getCartManager(getActivity()).addItemsToCart(product);
            return true;
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (items.isEmpty()) {
            setItems(itemsOf(searchResult));
            if (searchResult != null) {
                searchResultSubject.a_(searchResult);
            }
        }
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentAttached(getTag());
        }
        if (searchSubject != null) {
            searchSubject.a_(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentDetached(getTag());
        }
    }

    /** Empties the list. */
    public void clearResults() {
        items = new ArrayList<>();
        if (adapter != null) {
            adapter.clear();
        }
    }

    /** Shows the items, replacing the list. */
    public void setItems(List<ResultItem> newItems) {
        items = new ArrayList<>(newItems);
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(items);
            message.setText(items.isEmpty() ? "No results." : (searchTitle == null ? "" : searchTitle));
        }
    }

    /** Shows the stock and prices that arrived for a page. */
    public void updatePage(int page) {
        shownPages = page + 1;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showError(String text) {
        if (message != null) {
            message.setText(text);
        }
    }

    /** Whether products may be added to the cart from here (a long press adds one). */
    public void setCartEnabled(boolean enabled) {
        cartEnabled = enabled;
    }

    private static List<ResultItem> itemsOf(Object result) {
        List<ResultItem> found = new ArrayList<>();
        if (result instanceof ProductSearchResults) {
            for (AhriProductInfo product : ((ProductSearchResults) result).getProducts()) {
                found.add(new ResultItem(product));
            }
        }
        return found;
    }
}
