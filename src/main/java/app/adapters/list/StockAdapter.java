/*
 * Shows a header row at adapter position 0 and one editable row for each item from position 1 on.
 * Rows read items by adapter position, so items[0] is never shown. The header's scan button emits
 * the list id on scanRequestSubject. A row's picked count is parsed on Done or when the field
 * loses focus, and only a changed count is published as an InventoryUpdate. Ticks are kept in
 * selectedPositions, keyed by adapter position, and are reapplied on every bind.
 */
package app.adapters.list;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.contractor.web.FontLoader;
import inventory.InventoryUpdate;
import subjects.Subject2;

/**
 * The manual-pick list of a truck stock list. Position 0 is a header with the scan button; every
 * other row is an item whose picked count can be edited. A finished edit is published on
 * {@link #itemUpdateSubject} for the screen to save.
 */
public class StockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType. Only position 0 gets VIEW_HEADER; every other
     * position gets VIEW_ITEM.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_ITEM = 1;

    /** Emits when the header's scan button is tapped. */
    public final Subject2<Object> scanRequestSubject = Subject2.create();
    /** Emits the change of a row whose picked count was edited. */
    public final Subject2<InventoryUpdate> itemUpdateSubject = Subject2.create();
    /** Whether every row is ticked. */
    public boolean allSelected = false;

    private final Activity activity;
    private final List<ScanListItem> items;
    private final Integer listId;
    private final String branch;
    private final String listType;
    /**
     * Holds adapter positions, not items. Because rows read items by position, a position here is
     * also the item's index in items.
     */
    private final Set<Integer> selectedPositions = new HashSet<>();

    /**
     * @param items the list's items; index 0 stands for the header row and is not shown as an item
     */
    public StockAdapter(Activity activity, List<ScanListItem> items, Integer listId,
                        String branch, String listType) {
        this.activity = activity;
        // A null list becomes an empty one so that size() calls in getItemCount and selectAll
        // work. The header row is still shown.
        this.items = items == null ? new ArrayList<ScanListItem>() : items;
        this.listId = listId;
        this.branch = branch;
        this.listType = listType;
    }

    /**
     * Ticks (or clears) every item row.
     */
    public void selectAll(boolean selected) {
        allSelected = selected;
        selectedPositions.clear();
        if (selected) {
            // Starts at 1 because position 0 is the header. For example, 4 items tick positions 1,
            // 2 and 3.
            for (int i = 1; i < items.size(); i++) {
                selectedPositions.add(i);
            }
        }
        // Rebinds every row so each checkbox picks up the new selection in bind.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_HEADER : VIEW_ITEM;
    }

    @Override
    public int getItemCount() {
        // Never below 1, so the header shows even with no items. With 3 items the count is 3: the
        // header plus items 1 and 2.
        return Math.max(items.size(), 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_manual_pick_header, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_manual_pick, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header holder is only created for position 0, so every other position reaches
        // items.get(position) with an index below items.size().
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind();
        } else {
            ((ItemHolder) holder).bind(items.get(position), position);
        }
    }

    /**
     * Turns null into "" so that views show a blank instead of the text "null".
     */
    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** The list's branch and the scan button. */
    class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView branchText;
        final Button scanButton;

        HeaderHolder(View view) {
            super(view);
            branchText = view.findViewById(R.id.manual_pick_branch);
            scanButton = view.findViewById(R.id.manual_pick_scan_button);
            branchText.setTypeface(FontLoader.getRegularFont(activity));
            scanButton.setTypeface(FontLoader.getRegularFont(activity));
        }

        void bind() {
            branchText.setText(text(branch));
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payload is listId, which can be null.
                    scanRequestSubject.onNext(listId);
                }
            });
        }
    }

    /** One item: number, description, requested quantity and the editable picked count. */
    class ItemHolder extends RecyclerView.ViewHolder {
        final CheckBox selectBox;
        final TextView productNumber;
        final TextView description;
        final TextView quantity;
        final TextView error;
        final EditText pickedCount;

        ItemHolder(View view) {
            super(view);
            selectBox = view.findViewById(R.id.manual_pick_select);
            productNumber = view.findViewById(R.id.manual_pick_product_number);
            description = view.findViewById(R.id.manual_pick_description);
            quantity = view.findViewById(R.id.manual_pick_quantity);
            error = view.findViewById(R.id.manual_pick_error);
            pickedCount = view.findViewById(R.id.manual_pick_count);
            productNumber.setTypeface(FontLoader.getBoldFont(activity));
            description.setTypeface(FontLoader.getRegularFont(activity));
            quantity.setTypeface(FontLoader.getRegularFont(activity));
        }

        void bind(final ScanListItem item, final int position) {
            productNumber.setText(text(item.productNumber));
            description.setText(text(item.description));
            quantity.setText(activity.getString(R.string.manual_pick_quantity_format, text(item.quantity)));
            // Listeners are detached before the recycled view is refilled, so the previous row's
            // listeners, which still hold their own item, cannot submit while the text changes.
            pickedCount.setOnEditorActionListener(null);
            pickedCount.setOnFocusChangeListener(null);
            pickedCount.setText(text(item.pickedCount));
            if (item.errorMessage != null && !item.errorMessage.isEmpty()) {
                error.setText(item.errorMessage);
                error.setVisibility(View.VISIBLE);
            } else {
                error.setVisibility(View.GONE);
            }

            // Without this, setChecked would call the previous row's listener and add or remove
            // that row's position.
            selectBox.setOnCheckedChangeListener(null);
            selectBox.setChecked(selectedPositions.contains(position));
            selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedPositions.add(position);
                    } else {
                        selectedPositions.remove(position);
                        // Unticking any row clears allSelected. Ticking never sets it back, even
                        // when every row ends up ticked.
                        allSelected = false;
                    }
                }
            });

            pickedCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // If the field has focus, Done only clears it and the focus listener then
                    // submits. Otherwise Done submits directly, so each Done leads to a single
                    // submit. Returning true consumes the action.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (v.hasFocus()) {
                            v.clearFocus();
                        } else {
                            submit(item);
                        }
                        return true;
                    }
                    return false;
                }
            });
            pickedCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        submit(item);
                    }
                }
            });
        }

        /**
         * Publishes the edited count when it differs from the item's; the row itself changes only
         * once the screen applies the saved result.
         */
        private void submit(ScanListItem item) {
            Integer count;
            try {
                // Blank text, non-digits or a value outside int range (for example "99999999999")
                // throw NumberFormatException. The field then shows the item's count again. A
                // negative value such as "-3" parses and is kept.
                count = Integer.valueOf(pickedCount.getText().toString().trim());
            } catch (NumberFormatException e) {
                pickedCount.setText(text(item.pickedCount));
                return;
            }
            // When the item has no count yet, any parsed value is published. For example, an item
            // count of 5 with input "5" publishes nothing, while input "6" publishes.
            if (item.pickedCount != null && count.intValue() == item.pickedCount.intValue()) {
                return;
            }
            InventoryUpdate update = new InventoryUpdate();
            update.productId = item.productId;
            update.lineId = item.lineId;
            // The scanned quantity is copied from the item unchanged; only pickedCount carries the
            // edited value.
            update.scannedQuantity = item.scannedQuantity;
            update.pickedCount = count;
            itemUpdateSubject.onNext(update);
        }
    }
}
