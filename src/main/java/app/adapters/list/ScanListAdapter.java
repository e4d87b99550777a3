package app.adapters.list;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.selveno.domain.models.stock.ScanItemWrapper;
import com.selveno.domain.models.stock.StockSelection;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.stockCardList.StockListItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.contractor.web.FontLoader;
import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;
import subjects.Subject2;

/**
 * The scan-and-stock list. It works in one of two modes:
 * <ul>
 * <li>job mode (a pending job's scanned items): stock lists start with a "scan item" header; each
 * row's counted quantity can be edited in place, and the edit is saved when the field loses
 * focus;</li>
 * <li>request mode (items to request from the usage screen): each row can be ticked with a
 * quantity and note, and a footer holds the PO number and the submit button.</li>
 * </ul>
 */
public class ScanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_HEADER = 0;
    private static final int VIEW_JOB_ITEM = 1;
    private static final int VIEW_REQUEST_ITEM = 2;
    private static final int VIEW_REQUEST_FOOTER = 3;

    // Job mode
    /** Emits the ScanListItem whose row was tapped. */
    public final Subject2<Object> itemSelectSubject = Subject2.create();
    /** Emits once when the list has no items. */
    public final Subject2<Object> emptyListSubject = Subject2.create();
    /** Emits when the header's scan button is tapped. */
    public final Subject2<Object> scanOpenSubject = Subject2.create();
    /** Emits whether the screen's submit button should show (Boolean). */
    public final Subject2<Object> buttonVisibilitySubject = Subject2.create();
    /** Emits true while a quantity is being edited. */
    public final Subject2<Boolean> busySubject = Subject2.create();
    /** Emits true once an edit is finished and the list can be submitted. */
    public final Subject2<Boolean> readySubject = Subject2.create();
    /** Emits whether an edited quantity has not been saved yet. */
    public final Subject2<Boolean> pendingSubject = Subject2.create();
    /** Emits whether a quantity field holds the focus. */
    public final Subject2<Boolean> focusSubject = Subject2.create();
    /** Emits the item position (Integer) whose edited quantity should be saved. */
    public final Subject2<Object> itemClickSubject = Subject2.create();
    /** The job the items belong to; updated when the job is created or reloaded. */
    public Integer jobId;

    // Request mode
    /** Emits whether the request needs a PO number. */
    public final Subject2<Boolean> poNumberRequired = Subject2.create();
    /** Emits the ticked items, keyed by item reference, each time the selection changes. */
    public final Subject2<LinkedHashMap<String, StockSelection>> selectionChanges = Subject2.create();
    /** Emits the submit button (View) when it is tapped. */
    public final Subject2<Object> submitClicks = Subject2.create();
    /** Listeners of the rows' quantity fields; unsubscribing removes them. */
    public final List<Subscription> keySubscriptions = new ArrayList<>();
    /** Listeners of the rows' tick boxes and notes; unsubscribing removes them. */
    public final List<Subscription> orderLineSubscriptions = new ArrayList<>();
    public Subscription poNumberSubscription;
    public Subscription quantitySubscription;
    public Subscription noteSubscription;

    private final Activity activity;
    private final boolean requestMode;

    private List<ScanListItem> jobItems = new ArrayList<>();
    private PendingJob pendingJob;
    private String stockListName;
    private String stockListType;
    private Integer stockListId;
    private boolean scrollToTop = false;

    private List<ScanItemWrapper> requestItems = new ArrayList<>();
    private boolean autoApprove;
    private boolean isWarehouse;
    private final LinkedHashMap<String, StockSelection> selection = new LinkedHashMap<>();
    private String poNumber = "";

    /**
     * Job mode: the scanned items of a pending job.
     */
    public ScanListAdapter(Activity activity, List<ScanListItem> items, PendingJob pendingJob,
                           String stockListName, String stockListType, Integer stockListId,
                           Integer jobId) {
        this.activity = activity;
        this.requestMode = false;
        this.jobItems = items == null ? new ArrayList<ScanListItem>() : items;
        this.pendingJob = pendingJob;
        this.stockListName = stockListName;
        this.stockListType = stockListType;
        this.stockListId = stockListId;
        this.jobId = jobId;
    }

    /**
     * Request mode: the items that can be requested from a stock list.
     *
     * @param isWarehouse warehouse lists request everything at once, so rows cannot be ticked
     */
    public ScanListAdapter(Activity activity, List<ScanItemWrapper> items, boolean autoApprove,
                           boolean isWarehouse, String stockListName) {
        this.activity = activity;
        this.requestMode = true;
        this.requestItems = items == null ? new ArrayList<ScanItemWrapper>() : items;
        this.autoApprove = autoApprove;
        this.isWarehouse = isWarehouse;
        this.stockListName = stockListName;
    }

    /**
     * Asks the list to drop the focus of the quantity being edited, as when the screen scrolls
     * back to the top.
     */
    public void setScrollToTop(boolean scrollToTop) {
        this.scrollToTop = scrollToTop;
        if (scrollToTop) {
            View focused = activity.getCurrentFocus();
            if (focused instanceof EditText) {
                focused.clearFocus();
            }
            this.scrollToTop = false;
        }
    }

    /**
     * The first state is sent once the screen has subscribed and set this adapter on its list.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (requestMode) {
            poNumberRequired.onNext(!autoApprove);
            selectionChanges.onNext(new LinkedHashMap<>(selection));
        } else {
            buttonVisibilitySubject.onNext(!jobItems.isEmpty());
            if (jobItems.isEmpty()) {
                emptyListSubject.onNext(true);
            }
        }
    }

    private boolean hasHeader() {
        return !requestMode && StockListItem.isStockType(stockListType);
    }

    @Override
    public int getItemCount() {
        if (requestMode) {
            return requestItems.size() + 1;
        }
        return jobItems.size() + (hasHeader() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (requestMode) {
            return position == requestItems.size() ? VIEW_REQUEST_FOOTER : VIEW_REQUEST_ITEM;
        }
        return hasHeader() && position == 0 ? VIEW_HEADER : VIEW_JOB_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.item_scan_list_header, parent, false));
            case VIEW_REQUEST_ITEM:
                return new RequestItemHolder(inflater.inflate(R.layout.item_scan_request, parent, false));
            case VIEW_REQUEST_FOOTER:
                return new FooterHolder(inflater.inflate(R.layout.item_scan_request_footer, parent, false));
            default:
                return new JobItemHolder(inflater.inflate(R.layout.item_scan_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind();
        } else if (holder instanceof JobItemHolder) {
            int itemPosition = position - (hasHeader() ? 1 : 0);
            ((JobItemHolder) holder).bind(jobItems.get(itemPosition), itemPosition);
        } else if (holder instanceof RequestItemHolder) {
            ((RequestItemHolder) holder).bind(requestItems.get(position));
        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind();
        }
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static Integer parseQuantity(CharSequence text) {
        try {
            return Integer.valueOf(text.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A TextWatcher that only reports the new text. */
    private abstract static class AfterTextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /** Registers a watcher and returns the subscription that removes it again. */
    private static Subscription watch(final EditText field, final TextWatcher watcher) {
        field.addTextChangedListener(watcher);
        return Subscriptions.create(new Action0() {
            @Override
            public void call() {
                field.removeTextChangedListener(watcher);
            }
        });
    }

    /** Job mode: the list title and the scan button. */
    class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final Button scanButton;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.scan_list_header_title);
            scanButton = view.findViewById(R.id.scan_list_header_scan_button);
            title.setTypeface(FontLoader.getBoldFont(activity));
            scanButton.setTypeface(FontLoader.getRegularFont(activity));
        }

        void bind() {
            title.setText(pendingJob != null && pendingJob.name != null ? pendingJob.name : text(stockListName));
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanOpenSubject.onNext(true);
                }
            });
        }
    }

    /** Job mode: one scanned item with its editable counted quantity. */
    class JobItemHolder extends RecyclerView.ViewHolder {
        final TextView productNumber;
        final TextView description;
        final EditText quantity;
        private TextWatcher watcher;

        JobItemHolder(View view) {
            super(view);
            productNumber = view.findViewById(R.id.scan_item_product_number);
            description = view.findViewById(R.id.scan_item_description);
            quantity = view.findViewById(R.id.scan_item_quantity);
            productNumber.setTypeface(FontLoader.getBoldFont(activity));
            description.setTypeface(FontLoader.getRegularFont(activity));
            quantity.setTypeface(FontLoader.getRegularFont(activity));
        }

        void bind(final ScanListItem item, final int itemPosition) {
            productNumber.setText(text(item.productNumber));
            description.setText(text(item.description));
            if (watcher != null) {
                quantity.removeTextChangedListener(watcher);
            }
            quantity.setOnFocusChangeListener(null);
            Integer shown = item.updatedQuantity != null ? item.updatedQuantity : item.quantity;
            quantity.setText(text(shown));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemSelectSubject.onNext(item);
                }
            });

            watcher = new AfterTextChanged() {
                @Override
                public void afterTextChanged(Editable s) {
                    Integer value = parseQuantity(s);
                    if (value != null) {
                        item.updatedQuantity = value;
                        pendingSubject.onNext(true);
                    }
                }
            };
            quantity.addTextChangedListener(watcher);

            quantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    focusSubject.onNext(hasFocus);
                    if (hasFocus) {
                        busySubject.onNext(true);
                        return;
                    }
                    // Leaving the field saves a changed quantity, then frees the list.
                    Integer value = parseQuantity(quantity.getText());
                    if (value != null && !value.equals(item.quantity)) {
                        itemClickSubject.onNext(itemPosition);
                    }
                    pendingSubject.onNext(false);
                    readySubject.onNext(true);
                }
            });
        }
    }

    /** Request mode: one item that can be ticked, with its quantity and note. */
    class RequestItemHolder extends RecyclerView.ViewHolder {
        final CheckBox selectBox;
        final TextView description;
        final EditText quantity;
        final EditText note;
        private Subscription quantityWatch;
        private Subscription noteWatch;

        RequestItemHolder(View view) {
            super(view);
            selectBox = view.findViewById(R.id.scan_request_select);
            description = view.findViewById(R.id.scan_request_description);
            quantity = view.findViewById(R.id.scan_request_quantity);
            note = view.findViewById(R.id.scan_request_note);
            selectBox.setTypeface(FontLoader.getBoldFont(activity));
            description.setTypeface(FontLoader.getRegularFont(activity));
        }

        void bind(final ScanItemWrapper wrapper) {
            final String key = wrapper.getReference() == null ? String.valueOf(getAdapterPosition())
                    : wrapper.getReference();
            StockSelection existing = selection.get(key);

            // A recycled row first drops the listeners of the item it showed before.
            if (quantityWatch != null) {
                quantityWatch.unsubscribe();
                keySubscriptions.remove(quantityWatch);
            }
            if (noteWatch != null) {
                noteWatch.unsubscribe();
                orderLineSubscriptions.remove(noteWatch);
            }
            selectBox.setOnCheckedChangeListener(null);
            selectBox.setText(key);
            selectBox.setChecked(existing != null || isWarehouse);
            selectBox.setEnabled(!isWarehouse);
            description.setText(text(wrapper.getDescription()));
            quantity.setText(existing != null ? text(existing.quantity) : text(wrapper.getQuantity()));
            note.setText(existing != null ? text(existing.note) : "");

            selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        StockSelection chosen = new StockSelection();
                        chosen.reference = key;
                        chosen.quantity = parseQuantity(quantity.getText());
                        chosen.note = note.getText().toString();
                        chosen.poNumber = poNumber;
                        selection.put(key, chosen);
                    } else {
                        selection.remove(key);
                    }
                    selectionChanges.onNext(new LinkedHashMap<>(selection));
                }
            });

            quantityWatch = watch(quantity, new AfterTextChanged() {
                @Override
                public void afterTextChanged(Editable s) {
                    StockSelection chosen = selection.get(key);
                    if (chosen != null) {
                        chosen.quantity = parseQuantity(s);
                        selectionChanges.onNext(new LinkedHashMap<>(selection));
                    }
                }
            });
            keySubscriptions.add(quantityWatch);
            noteWatch = watch(note, new AfterTextChanged() {
                @Override
                public void afterTextChanged(Editable s) {
                    StockSelection chosen = selection.get(key);
                    if (chosen != null) {
                        chosen.note = s.toString();
                        selectionChanges.onNext(new LinkedHashMap<>(selection));
                    }
                }
            });
            orderLineSubscriptions.add(noteWatch);
        }
    }

    /** Request mode: the PO number field and the submit button. */
    class FooterHolder extends RecyclerView.ViewHolder {
        final EditText poNumberInput;
        final Button submitButton;

        FooterHolder(View view) {
            super(view);
            poNumberInput = view.findViewById(R.id.scan_request_po_number);
            submitButton = view.findViewById(R.id.scan_request_submit);
            submitButton.setTypeface(FontLoader.getRegularFont(activity));
        }

        void bind() {
            poNumberInput.setVisibility(autoApprove ? View.GONE : View.VISIBLE);
            poNumberInput.setText(poNumber);
            if (poNumberSubscription != null) {
                poNumberSubscription.unsubscribe();
            }
            poNumberSubscription = watch(poNumberInput, new AfterTextChanged() {
                @Override
                public void afterTextChanged(Editable s) {
                    poNumber = s.toString().trim();
                    for (StockSelection chosen : selection.values()) {
                        chosen.poNumber = poNumber;
                    }
                    selectionChanges.onNext(new LinkedHashMap<>(selection));
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitClicks.onNext(v);
                }
            });
        }
    }
}
