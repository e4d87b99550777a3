/*
 * Shows the items of one shopping list for a stock list item; both items come from the arguments
 * newInstance stores. loadDetails subscribes to the repository's result and error subjects, shows
 * the waiting pop-up, then sends the request. Whichever answer arrives first calls release, which
 * drops both subscriptions and dismisses the pop-up, so only one answer is handled. Items go to
 * the inner adapter, and missing arguments, a failure or an empty list show a message instead. If
 * the activity implements ValidationListener, it gets onFailure(TAG) on resume and onSuccess(TAG)
 * on pause.
 */
package com.selveno.presentation.coreFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem;
import com.selveno.domain.models.stock.stockCardList.ShoppingListDetailsResult;
import com.selveno.domain.models.stock.stockCardList.StockListItem;

import java.util.ArrayList;
import java.util.List;

import api.ValidationListener;
import app.contractor.EntitlementPopUpController;
import app.contractor.InventoryStockRepository;
import app.contractor.web.FontLoader;
import app.locator.ServiceLocator;
import callbacks.ActionCallback;
import rx.Subscription;

/**
 * A warehouse shopping list that is waiting to be picked: the items ordered for the truck, with
 * the quantity of each.
 */
public class TruckShoppingListToBePickedFragment extends BaseFragment {

    /**
     * The class's simple name, passed to the host in onResume and onPause.
     */
    public static final String TAG = TruckShoppingListToBePickedFragment.class.getSimpleName();

    /**
     * Read in onCreate; null when there are no arguments or a key is missing.
     */
    private StockListItem stockListItem;
    private ShoppingListItem shoppingListItem;
    private ValidationListener host;

    private RecyclerView recyclerView;
    private TextView messageText;
    /**
     * Kept so release can unsubscribe both, whichever answer arrives first.
     */
    private Subscription detailsSubscription;
    private Subscription errorSubscription;

    public static TruckShoppingListToBePickedFragment newInstance(StockListItem stockListItem,
                                                                  ShoppingListItem shoppingListItem) {
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back.
        args.putParcelable("StockListItemKey", stockListItem);
        args.putParcelable("stockShoppingListItem", shoppingListItem);
        TruckShoppingListToBePickedFragment fragment = new TruckShoppingListToBePickedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_truck_shopping_list_to_be_picked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof ValidationListener) {
            host = (ValidationListener) getActivity();
        }
        // Without arguments both items stay null, and loadDetails then shows the failure message
        // without sending a request.
        if (getArguments() != null) {
            stockListItem = getArguments().getParcelable("StockListItemKey");
            shoppingListItem = getArguments().getParcelable("stockShoppingListItem");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        messageText = rootView.findViewById(R.id.to_be_picked_message);
        messageText.setTypeface(FontLoader.getRegularFont(getActivity()));
        recyclerView = rootView.findViewById(R.id.to_be_picked_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, which is vertical by default.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        // Runs on every view creation, so coming back from the back stack requests the list again.
        loadDetails();
        return rootView;
    }

    /** Requests the list's items; the answer arrives on the repository's subjects. */
    private void loadDetails() {
        // Both items are needed for the request's three keys, so either one missing ends here with
        // the failure text.
        if (stockListItem == null || shoppingListItem == null) {
            showMessage(getString(R.string.to_be_picked_load_failed));
            return;
        }
        final InventoryStockRepository repository = ServiceLocator.get(InventoryStockRepository.class);
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(getActivity());
        // Both subscriptions exist before the request is sent, so an answer always has a listener.
        // The result is cast to ShoppingListDetailsResult; any other type would throw
        // ClassCastException.
        detailsSubscription = repository.rorShoppingListDetailsSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object result) {
                release();
                showItems(((ShoppingListDetailsResult) result).items);
            }
        });
        errorSubscription = repository.rorShoppingListDetailsErrorSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object error) {
                release();
                // The error can arrive after the fragment left its activity, and getString needs
                // it attached.
                if (isAdded()) {
                    showMessage(getString(R.string.to_be_picked_load_failed));
                }
            }
        });
        // The request is keyed by the list's rorNumber, the stock list item's id and the
        // supplierId.
        repository.getRorInventoryShoppingListDetails(shoppingListItem.rorNumber, stockListItem.id,
                shoppingListItem.supplierId);
    }

    /**
     * Also runs from onDestroyView, so leaving while a request is open drops both subscriptions
     * and closes the waiting pop-up.
     */
    private void release() {
        if (detailsSubscription != null) {
            detailsSubscription.unsubscribe();
        }
        if (errorSubscription != null) {
            errorSubscription.unsubscribe();
        }
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
    }

    private void showItems(List<ShoppingListDetailsResult.Item> items) {
        // A late result after detaching is dropped here, after release has already run.
        if (!isAdded()) {
            return;
        }
        if (items == null || items.isEmpty()) {
            showMessage(getString(R.string.to_be_picked_empty));
            return;
        }
        // The summary string takes the item count, for example 4 for four items.
        messageText.setText(getString(R.string.to_be_picked_summary, items.size()));
        messageText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(new ItemsAdapter(items));
    }

    /**
     * Hides the list so only the message shows.
     */
    private void showMessage(String message) {
        recyclerView.setVisibility(View.GONE);
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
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

    @Override
    public void onDestroyView() {
        release();
        super.onDestroyView();
    }

    /** The list's items: code, description and quantity. */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemHolder> {

        private final List<ShoppingListDetailsResult.Item> items;

        ItemsAdapter(List<ShoppingListDetailsResult.Item> items) {
            // Copied, so later changes to the caller's list do not change what the adapter
            // reports.
            this.items = new ArrayList<>(items);
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_to_be_picked, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            ShoppingListDetailsResult.Item item = items.get(position);
            holder.code.setText(item.itemCode);
            holder.description.setText(item.description);
            // A null quantity shows as an empty text.
            holder.quantity.setText(item.quantity == null ? "" : String.valueOf(item.quantity));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            final TextView code;
            final TextView description;
            final TextView quantity;

            ItemHolder(View view) {
                super(view);
                code = view.findViewById(R.id.to_be_picked_item_code);
                description = view.findViewById(R.id.to_be_picked_item_description);
                quantity = view.findViewById(R.id.to_be_picked_item_quantity);
                // Fonts are set once per holder when it is created, not on each bind.
                code.setTypeface(FontLoader.getBoldFont(view.getContext()));
                description.setTypeface(FontLoader.getRegularFont(view.getContext()));
                quantity.setTypeface(FontLoader.getRegularFont(view.getContext()));
            }
        }
    }
}
