/*
 * Shows a mixed list of stock items in a RecyclerView through ListAdapter, which diffs each
 * submitted list with ITEM_DIFF_CALLBACK. The type of each item picks its row: a search box, a
 * completed ROR line, an express order card or a special instructions note. The search box passes
 * text changes to the filterable set from outside, and a tapped order card is emitted on
 * orderClickSubject. All row holders share the adapter's activity and its regular typeface, and
 * the quantity label on ROR rows depends on showCustomerLabel.
 */
package app.adapters.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.contractor.web.ExpressOrderViews;
import app.contractor.web.FontLoader;
import app.contractor.web.Utility;
import app.drawer.ProgressStepsView;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.settings.AppSettings;
import app.stock.ItemType2;

import com.es.CEdev.customViews.SwipeRevealLayout;
import com.selveno.domain.models.orders.ExpressOrder;
import com.selveno.domain.models.orders.ExpressOrderLifeCycleStatusItem;
import com.selveno.domain.models.stock.RorCompletedItem;
import com.selveno.domain.models.stock.StockItem;

import java.util.ArrayList;
import java.util.List;

public class StockItemAdapter extends ListAdapter<StockItem, RecyclerView.ViewHolder> {

    /**
     * Single search box holder, cached when it is first created and returned for every later
     * request.
     */
    private RecyclerView.ViewHolder filterHolder;
    /**
     * Must be set by the owner before typing starts; the search box calls getFilter() on it for
     * each text change.
     */
    public Filterable filterable;
    /**
     * Receives the order of any order card that is tapped.
     */
    public xn.b_2<ExpressOrder> orderClickSubject;
    private Typeface typeface;
    /**
     * Picks the customer wording for the quantity label on ROR rows.
     */
    private boolean showCustomerLabel;
    private Activity activity;

    public StockItemAdapter(Activity activity, boolean showCustomerLabel) {

        super(ITEM_DIFF_CALLBACK );

        this.activity = activity;
        this.showCustomerLabel = showCustomerLabel;

        // Loaded once; each holder applies it when it is created.
        typeface = FontLoader.getRegularFont(activity);

        orderClickSubject = xn.b_2.P();
    }

    /**
     * Maps each status, in order, to a step with an empty first field, the status label and its
     * completed flag. An empty input gives an empty list.
     */
    private List<ProgressStepsView.StepItem> mapLifeCycleStatuses(List<ExpressOrderLifeCycleStatusItem> statuses) {
        List<ProgressStepsView.StepItem> result = new ArrayList<>();

        for (ExpressOrderLifeCycleStatusItem status : statuses) {
            ProgressStepsView.StepItem currentStep =
                    new ProgressStepsView.StepItem("", status.label, status.completed);
            result.add(currentStep);
        }

        return result;
    }

    /**
     * Rows count as the same item when getId() matches and as unchanged when equals() holds, so
     * equals decides whether a row with the same id is bound again.
     */
    public static final DiffUtil.ItemCallback<StockItem> ITEM_DIFF_CALLBACK =
            new DiffUtil.ItemCallback<StockItem>() {
                @Override
                public boolean areItemsTheSame(@NonNull StockItem oldItem,
                                               @NonNull StockItem newItem) {
                    return oldItem.getId() == newItem.getId();
                }

                @Override
                public boolean areContentsTheSame(@NonNull StockItem oldItem,
                                                  @NonNull StockItem newItem) {
                    return oldItem.equals(newItem);
                }
            };

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in order: filter item gives 0, special instructions 3, order 2. Every other
        // type, including the ROR line, gives 1.
        if(getItem(position).getType() == ItemType2.FILTERITEM){
            return 0;
        }

        if(getItem(position).getType() == ItemType2.SPECIALINSTRUCTIONS){
            return 3;
        }

        if(getItem(position).getType() == ItemType2.ORDERITEM){
            return  2;
        }

        return 1;
    }

    @Override
    protected StockItem getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Null until the filter row has been created.
     */
    public RecyclerView.ViewHolder getFilterHolder() {
        return filterHolder;
    }

    /**
     * Needs the filter row's holder to exist. The keyboard request is posted so that it runs after
     * the focus request has been handled. Passing false does nothing.
     */
    public void setSearchFocus(boolean searchFocus) {
        if(searchFocus){
            ((SearchBoxViewHolder)filterHolder).searchEdit.requestFocus();

            ((SearchBoxViewHolder)filterHolder).searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(((SearchBoxViewHolder)filterHolder).searchEdit, 0);
                }
            }, 0);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        // The type is worked out again from the item, and it must match the holder class created
        // for it or the cast fails.
        int viewType = getItemViewType(position);

        if(viewType == 1){

            RorItemViewHolder h = (RorItemViewHolder) viewHolder;
            h.bind(getItem(position));

         } else if(viewType == 0){

            // The search row has no item data to bind, and with false this call leaves focus and
            // keyboard as they are.
            setSearchFocus(false);
         } else if(viewType == 3) {

             InstructionViewHolder h = (InstructionViewHolder) viewHolder;

             h.bind(getItem(position));
         } else if(viewType == 2) {

            OrderViewHolder h = (OrderViewHolder) viewHolder;

            h.bind(getItem(position));

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if(viewType == 0){
            // The search box holder is created once and reused.
            if (filterHolder == null) {
                View vw =
                        LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_filter_search, parent,
                                false);

                filterHolder = new SearchBoxViewHolder(vw, typeface);

                return filterHolder;
            }else{
                // Every later request for type 0 gets this same holder object back.
                return filterHolder;
            }
        } else if(viewType == 3) {

            View vw =
                    LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_special_instructions, parent,
                            false);

            // The instruction holder takes the typeface as an argument, while ROR and order
            // holders read the adapter's field.
            return new InstructionViewHolder(vw, typeface);
        } else if (viewType == 2) {

            View vw =
                    LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_express_order, parent,
                            false);

            return new OrderViewHolder(vw);
        } else {

            View vw =
                    LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_ror_completed, parent,
                            false);

            // Default branch: any type other than 0, 2 and 3 gets a ROR row.
            return new RorItemViewHolder(vw);
        }
    }

    /**
     * Read-only ROR line: the quantity field is disabled and the checkbox hidden when the holder
     * is created.
     */
    class RorItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView descriptionText;
        private TextView reasonLabel;
        private EditText quantityEdit;
        private CheckBox checkBox;
        private ConstraintLayout rowLayout;
        private TextView subtitleText;
        private TextView noteText;
        private TextView availabilityText;

        public RorItemViewHolder(@NonNull View vw) {


            super(vw);

            checkBox = vw.findViewById(ViewIds.item_checkbox);
            nameText = vw.findViewById(ViewIds.item_name_text);
            descriptionText = vw.findViewById(ViewIds.item_description_text);
            availabilityText = vw.findViewById(ViewIds.item_availability_text);
            reasonLabel = vw.findViewById(ViewIds.item_quantity_label);
            quantityEdit = vw.findViewById(ViewIds.item_quantity_edit);
            rowLayout = vw.findViewById(ViewIds.item_row_layout);

            quantityEdit.setEnabled(false);

            checkBox.setVisibility(View.GONE);

            subtitleText = vw.findViewById(ViewIds.item_subtitle_text);
            noteText = vw.findViewById(ViewIds.item_note_text);

            applyTypefaces();
        }

        /**
         * Sets every view on each bind, so a recycled row keeps nothing from its previous item.
         * Expects getRorItem() to be non-null.
         */
        private void bind(StockItem item) {
            RorCompletedItem product = item.getRorItem();

            nameText.setText(product.getName());

            descriptionText.setText(product.getDescription());

            bindNote(product);

            dimIfUnavailable(product);

            // Example: showCustomerLabel true gives quantity_label_customer, and false gives
            // quantity_label.
            int reasonLabelText = showCustomerLabel ? StringIds.quantity_label_customer : StringIds.quantity_label;

            reasonLabel.setText(reasonLabelText);

            String quantity = String.valueOf(product.getQuantity());
            quantityEdit.setText(quantity);

            // The availability line shows only when the product reports an available quantity;
            // otherwise it is hidden, so a recycled row does not keep stale text.
            if (product.hasAvailableQuantity()) {
                String availableQuantity = String.valueOf(product.getAvailableQuantity());

                String text = activity.getString(StringIds.available_quantity_format, availableQuantity);

                availabilityText.setText(text);
                availabilityText.setVisibility(View.VISIBLE);
            } else {
                availabilityText.setVisibility(View.GONE);

            }
        }

        /**
         * Expects a non-null note. A note of only whitespace counts as empty and hides the line.
         */
        private void bindNote(RorCompletedItem product) {
            String note = product.getNote();

            if (!note.trim().isEmpty()) {
                String text = activity.getString(StringIds.note_format, note);
                noteText.setText(text);
                noteText.setVisibility(View.VISIBLE);
            } else {
                noteText.setVisibility(View.GONE);
            }
        }

        /**
         * The quantity is unboxed for the comparison. Example: quantity 0 gives a disabled row at
         * 35% opacity; any other value enables the row at full opacity again, undoing an earlier
         * dim on a recycled row.
         */
        private void dimIfUnavailable(RorCompletedItem product) {
            Integer quantity = product.getQuantity();

            if (quantity == 0) {
                rowLayout.setEnabled(false);
                rowLayout.setAlpha(0.35f);
            } else {
                rowLayout.setEnabled(true);
                rowLayout.setAlpha(1f);
            }
        }

        private void applyTypefaces() {

            nameText.setTypeface(typeface);
            descriptionText.setTypeface(typeface);
            reasonLabel.setTypeface(typeface);
            quantityEdit.setTypeface(typeface);
            subtitleText.setTypeface(typeface);
            noteText.setTypeface(typeface);
            availabilityText.setTypeface(typeface);
        }

    }

    public class InstructionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;

        public InstructionViewHolder(View vw, Typeface typeface) {

            super(vw);

            titleText = vw.findViewById(ViewIds.instructions_title_text);

            applyTypeface(typeface);
        }

        private void applyTypeface(Typeface typeface) {
            titleText.setTypeface(typeface);
        }

        /**
         * Shows the item's instructions text as the title.
         */
        public void bind(StockItem stockItem) {
            titleText.setText(stockItem.getInstructions());
        }
    }

    /**
     * Built once per adapter through the cached filterHolder, so its listeners and text
     * subscription are also set up once.
     */
    public class SearchBoxViewHolder extends RecyclerView.ViewHolder {

        public EditText searchEdit;
        public ImageView clearButton;
        public ImageView searchIcon;

        public SearchBoxViewHolder(View vw, Typeface typeface) {

            super(vw);

            searchEdit = vw.findViewById(ViewIds.search_edit);

            searchEdit.setHint(activity.getResources().getString(StringIds.search_hint));

            searchEdit.setTypeface(typeface);
            searchEdit.clearFocus();

            clearButton = vw.findViewById(ViewIds.search_clear_button);

            // Clearing the text also fires the text-change stream, which resets the icons and
            // filters with an empty string; the click itself only hides the keyboard.
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchEdit.setText("");
                    InputMethodManager imm =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });

            searchIcon = vw.findViewById(ViewIds.search_icon);

            clearButton.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);

            // Filters on every text change after the initial one, ignoring repeats.
            com.jakewharton.rxbinding.widget.RxTextView.textChanges(searchEdit).skip(1).map(new rx.functions.Func1<CharSequence, String>() {
                @Override
                public String call(CharSequence t) {
                    return t.toString();
                }
            }).distinctUntilChanged().subscribe(new rx.functions.Action1<String>() {
                @Override
                public void call(String chars) {

                    // Text of only whitespace counts as empty and sends "", but non-empty text is
                    // sent untrimmed. The clear button shows only while there is text, and the
                    // search icon shows otherwise.
                    if (chars.trim().length() > 0) {

                        filterable.getFilter().filter(chars);

                        clearButton.setVisibility(View.VISIBLE);
                        searchIcon.setVisibility(View.GONE);
                    } else {

                        clearButton.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                        filterable.getFilter().filter("");
                    }
                }
            });

            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                    // Only the search action hides the keyboard; returning false lets the default
                    // editor handling run as well.
                    if (i == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm =
                                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Express order card with lifecycle steps, a status message, the order number, the creation
     * date and PO/job numbers; the whole container is the tap target.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView instructionsText;
        private LinearLayout itemsContainer;
        private TextView orderNumberText;
        private TextView totalText;
        private TextView statusText;
        private TextView statusDetailText;
        private FrameLayout clickArea;

        private SwipeRevealLayout swipeLayout;


        public OrderViewHolder(@NonNull View vw) {

            super(vw);

            swipeLayout = vw.findViewById(ViewIds.swipe_layout);
            // Drag is locked while AppSettings.termsAccepted is false; the flag is read only once,
            // when the holder is created.
            swipeLayout.setSetLockDrag(!AppSettings.termsAccepted);

            clickArea = vw.findViewById(ViewIds.order_container);

            instructionsText = vw.findViewById(ViewIds.order_instructions_text);
            itemsContainer = vw.findViewById(ViewIds.order_steps_container);
            orderNumberText = vw.findViewById(ViewIds.order_number_text);
            // bind fills totalText with the order's formatted creation date.
            totalText = vw.findViewById(ViewIds.order_date_text);
            statusText = vw.findViewById(ViewIds.order_status_text);
            statusDetailText = vw.findViewById(ViewIds.order_status_detail_text);

            applyTypefaces();
        }

        /**
         * Expects item.getOrder() to be non-null; a null or empty status list takes the no-status
         * branch.
         */
        public void bind(StockItem item) {
            ExpressOrder order = item.getOrder();

            List<ExpressOrderLifeCycleStatusItem> items = order.lifeCycleStatuses;

            boolean empty = items == null || items.isEmpty();

            // When there are statuses, a new ProgressStepsView replaces whatever the recycled
            // container held.
            if (!empty) {
                List<ProgressStepsView.StepItem> steps = mapLifeCycleStatuses(items);
                ProgressStepsView stepsView = new ProgressStepsView(activity, steps, false);

                itemsContainer.removeAllViews();
                itemsContainer.addView(stepsView.root);



                // A non-empty statusMessage is shown in the highlight colour; otherwise the
                // description is set but the view stays hidden.
                if(order.statusMessage != null && !order.statusMessage.isEmpty()) {
                    instructionsText.setText(order.statusMessage);

                    instructionsText.setTextColor(activity.getResources().getColor(ColorIds.highlight_text));
                    instructionsText.setVisibility(View.VISIBLE);
                }else{
                    instructionsText.setText(order.statusDescription);

                    instructionsText.setVisibility(View.GONE);
                }
            } else {
                // Without statuses, the steps are cleared and the no-status text is shown in their
                // place.
                itemsContainer.removeAllViews();
                instructionsText.setText(activity.getResources().getString(StringIds.order_no_status));

                instructionsText.setTextColor(activity.getResources().getColor(ColorIds.highlight_text));
                instructionsText.setVisibility(View.VISIBLE);
            }

            orderNumberText.setText(order.orderNumber);
            totalText.setText(Utility.formatApiDate(activity, order.createdDate));

            // PO and job checks run in this order, and a helper fills the status views for the
            // first match; when none match, only statusText is hidden.
            if (order.hasPoAndJobNumbers()) {
                ExpressOrderViews.showPoAndJobNumbers(activity, statusText, statusDetailText,order);
            } else if (order.hasJobNumberOnly()) {
                ExpressOrderViews.showJobNumberOnly(activity, statusText, statusDetailText,order);
            } else if (order.hasPoNumberOnly()) {
                ExpressOrderViews.showPoNumberOnly(activity, statusText, statusDetailText,order);
            } else {
                statusText.setVisibility(View.GONE);
            }

            // Replaced on each bind, so a tap reports the order currently bound to this row.
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderClickSubject.onNext(order);
                }
            });
        }

        public void applyTypefaces() {
            instructionsText.setTypeface(typeface);
            statusDetailText.setTypeface(typeface);
            orderNumberText.setTypeface(typeface);
            totalText.setTypeface(typeface);
            statusText.setTypeface(typeface);
        }
    }

}
