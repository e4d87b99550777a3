/*
 * Shows a pending job's used items in a RecyclerView whose row 0 is a job header and whose later
 * rows map to list entries shifted by one. The screen listens on three subjects. The header's
 * button and setScanning feed scanSubject. Each quantity field's focus listener emits true on
 * loadingSubject when it gains focus. When the field loses focus, finishEdit parses the text,
 * stores a changed value in the item's updatedQuantity, emits the item on editItemSubject, and
 * then emits false on loadingSubject. Items are edited in place, so the caller's list sees the new
 * quantities.
 */
package adapters;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;

import java.util.ArrayList;
import java.util.List;

import app.contractor.web.FontLoader;
import subjects.Subject2;

/**
 * The used items of a pending job. Position 0 shows the job and a scan button; every other row is
 * an item whose used quantity can be edited. A finished edit is published on
 * {@link #editItemSubject} for the screen to save.
 */
public class UsageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_HEADER = 0;
    private static final int VIEW_ITEM = 1;

    /** Emits when a scan is asked for (header button or {@link #setScanning(boolean)}). */
    public final Subject2<Object> scanSubject = Subject2.create();
    /** Emits the ScanListItem whose used quantity was changed. */
    public final Subject2<Object> editItemSubject = Subject2.create();
    /** Emits true while a quantity is being edited, false once the edit is finished. */
    public final Subject2<Boolean> loadingSubject = Subject2.create();
    /** Set when the job must be reloaded before it is edited again. */
    public boolean needsReload = false;

    private final Activity activity;
    private final PendingJob pendingJob;
    private final List<ScanListItem> items;
    private final String stockListType;
    private final ArrayList<SupplierForConduit> supplierBranches;

    public UsageListAdapter(Activity activity, PendingJob pendingJob, List<ScanListItem> items,
                            String stockListType, ArrayList<SupplierForConduit> supplierBranches) {
        this.activity = activity;
        this.pendingJob = pendingJob;
        // A null list becomes an empty one, so getItemCount returns 1 and only the header is
        // shown.
        this.items = items == null ? new ArrayList<ScanListItem>() : items;
        this.stockListType = stockListType;
        this.supplierBranches = supplierBranches;
    }

    /**
     * Starts a scan, as the header's scan button does.
     */
    public void setScanning(boolean scanning) {
        // Passing false emits nothing; there is no way to stop a scan here.
        if (scanning) {
            scanSubject.onNext(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_HEADER : VIEW_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: 3 items give 4 rows, and positions 1 to 3 show items 0 to
        // 2.
        return items.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_usage_header, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_usage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Item rows subtract one from the position to skip the header, as getItemCount's extra row
        // requires.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind();
        } else {
            ((ItemHolder) holder).bind(items.get(position - 1));
        }
    }

    private static String text(Object value) {
        // Null values show as an empty field rather than the text "null".
        return value == null ? "" : String.valueOf(value);
    }

    /** The job's name and address, and the scan button. */
    class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView jobName;
        final TextView jobAddress;
        final Button scanButton;

        HeaderHolder(View view) {
            super(view);
            jobName = view.findViewById(R.id.usage_job_name);
            jobAddress = view.findViewById(R.id.usage_job_address);
            scanButton = view.findViewById(R.id.usage_scan_button);
            jobName.setTypeface(FontLoader.getBoldFont(activity));
            jobAddress.setTypeface(FontLoader.getRegularFont(activity));
            scanButton.setTypeface(FontLoader.getRegularFont(activity));
        }

        void bind() {
            // With no job, both header lines are blank instead of failing.
            jobName.setText(pendingJob == null ? "" : text(pendingJob.name));
            jobAddress.setText(pendingJob == null ? "" : text(pendingJob.address));
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanSubject.onNext(true);
                }
            });
        }
    }

    /** One used item with its editable quantity. */
    class ItemHolder extends RecyclerView.ViewHolder {
        final TextView productNumber;
        final TextView description;
        final EditText quantity;

        ItemHolder(View view) {
            super(view);
            productNumber = view.findViewById(R.id.usage_item_product_number);
            description = view.findViewById(R.id.usage_item_description);
            quantity = view.findViewById(R.id.usage_item_quantity);
            productNumber.setTypeface(FontLoader.getBoldFont(activity));
            description.setTypeface(FontLoader.getRegularFont(activity));
        }

        void bind(final ScanListItem item) {
            productNumber.setText(text(item.productNumber));
            description.setText(text(item.description));
            // The holder is reused for other items, so the previous item's listeners are detached
            // before the field is refilled; new ones bound to this item are set below.
            quantity.setOnFocusChangeListener(null);
            quantity.setOnEditorActionListener(null);
            // An edited quantity wins over the original; with neither set the field is empty.
            quantity.setText(text(item.updatedQuantity != null ? item.updatedQuantity : item.quantity));

            quantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus only signals that editing has started; leaving the field is
                    // what saves.
                    if (hasFocus) {
                        loadingSubject.onNext(true);
                    } else {
                        finishEdit(item);
                    }
                }
            });
            quantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done clears the focus, which runs the focus-loss path and so finishEdit;
                    // returning true consumes the key, while other actions keep their default
                    // handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        v.clearFocus();
                        return true;
                    }
                    return false;
                }
            });
        }

        private void finishEdit(ScanListItem item) {
            Integer value;
            try {
                // Empty, non-numeric and out-of-int-range text all throw NumberFormatException
                // here and count as no value.
                value = Integer.valueOf(quantity.getText().toString().trim());
            } catch (NumberFormatException e) {
                value = null;
            }
            // For example, with a current value of 5: typing 7 stores 7 and emits the item; typing
            // 5 emits nothing; typing "abc" or clearing the field puts 5 back. If both quantities
            // are null, any number counts as a change.
            Integer current = item.updatedQuantity != null ? item.updatedQuantity : item.quantity;
            if (value != null && !value.equals(current)) {
                item.updatedQuantity = value;
                editItemSubject.onNext(item);
            } else if (value == null) {
                quantity.setText(text(current));
            }
            // Sent after every outcome, so each true from gaining focus is paired with a false.
            loadingSubject.onNext(false);
        }
    }
}
