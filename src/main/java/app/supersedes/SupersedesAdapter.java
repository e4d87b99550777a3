/*
 * Binds a list of document items, whose data may be superseded-by, preceded-by or product entries,
 * into swipeable list rows. getView reuses or inflates a row view and its holder, cancels the
 * holder's old subscriptions, and starts availability and price observers for rows that have a
 * product id. It then sets the status text and calls bindRow for titles, badges and the section
 * action, and wires two tap areas. Row taps publish to itemSelected and action taps to
 * actionClicks. Observer callbacks write into the holder only while it still shows their item,
 * then ask the list to redraw.
 */
package app.supersedes;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.repository.RelayState;

import app.contractor.web.AppUtils;
import app.contractor.web.AvailabilityHelper;
import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;

import com.es.CEdev.customViews.SwipeRevealLayout;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.supersedes.PrecededBy;
import com.selveno.domain.models.supersedes.SupersededBy;
import com.selveno.domain.models.supersedes.SupersedesProduct;

import model.AccountType;

import app.locator.ServiceLocator;

import items.DocumentItem;

import resources.R;

import callbacks.ActionCallback;

import rx.Subscription;

import subjects.Subject;

import java.util.ArrayList;

/**
 * Several fields are shared across getView calls (the current holder, the last price and the first
 * position seen for each section), so the order in which rows bind affects what they show.
 */
public class SupersedesAdapter extends BaseAdapter {

    /**
     * Emits the tapped row's item, but only when its data has a non-empty description.
     */
    public Subject<DocumentItem> itemSelected = Subject.create();
    /**
     * Emits the item at the tapped position when the action area is pressed and the description is
     * non-empty, or for data of any other type; it is a raw type, so subscribers get untyped
     * values.
     */
    public Subject actionClicks;
    private ArrayList<DocumentItem> items;
    private Context context;
    /**
     * Replaced on every getView call by the holder of the row being bound; the badge code reads it
     * while that row binds. A row's price and stock go to the holder it asked with, while that
     * holder still shows the row.
     */
    private ViewHolder holder;
    private Typeface regularTypeface;
    private Typeface titleTypeface;
    /**
     * Holds the last price object delivered to any row; each price callback overwrites it, so it
     * does not belong to one row.
     */
    private DataPricing pricing;
    /**
     * Holds the first position bound with superseded-by data, or -1 until one is bound; only
     * bindRow sets it and nothing resets it, so it lasts for the adapter's life.
     */
    private int supersededPosition = -1;
    /**
     * Same rule as supersededPosition, applied to preceded-by rows.
     */
    private int precededPosition = -1;

    public SupersedesAdapter(Context context, ArrayList<DocumentItem> items) {
        this.context = context;
        regularTypeface = FontLoader.getRegularFont(context);
        titleTypeface = FontLoader.getBoldFontDefault(context);
        actionClicks = Subject.create();
        this.items = items;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Fills the title, subtitle and action area according to the data type. It expects getView to
     * have set the holder field to this same holder first, because the badge lines write through
     * that field rather than through the parameter.
     */
    private void bindRow(ViewHolder holder, int position) {

        DocumentItem item = (DocumentItem) getItem(position);
        // getView makes the image visible just before calling this method, so this line leaves it
        // hidden for every row.
        holder.image.setVisibility(View.GONE);

        if (item.data instanceof SupersededBy) {
            // Only the first superseded-by row shows the section action
            if (supersededPosition == -1) {
                // For example, with superseded-by rows at positions 2, 3 and 4 and row 2 bound
                // first, row 2 keeps the action and rows 3 and 4 hide it.
                supersededPosition = position;
            }
            if(position == supersededPosition) {
                holder.actionContainer.setVisibility(View.VISIBLE);
                holder.action.setText(context.getResources().getString(R.string.supersedes_view_supersedes));
                holder.action.setContentDescription(context.getString(R.string.supersedes_list_action_button_description));
            } else {
                holder.actionContainer.setVisibility(View.GONE);
            }
            holder.subtitle.setText(((SupersededBy) item.data).subTitle);
            holder.title.setText(((SupersededBy) item.data).title);

            // Hot wins over new when both flags are set; when neither is set, the badge is left as
            // getView's stock-status call left it.
            if (((SupersededBy) item.data).isHot() || ((SupersededBy) item.data).isNew()) {

                if (((SupersededBy) item.data).isHot()) {
                    this.holder.badge.setText(R.string.shared_hot);
                } else if (((SupersededBy) item.data).isNew()) {
                    this.holder.badge.setText(R.string.shared_new);
                }
                this.holder.badge.setVisibility(View.VISIBLE);
                this.holder.badge.setTextColor(AppUtils.getColorCompat(context, R.color.badgecolor));
                this.holder.badge.setAlpha(0.54f);
            }

        } else if (item.data instanceof PrecededBy) {
            // Only the first preceded-by row shows the section action
            if (precededPosition == -1) {
                precededPosition = position;
            }
            if(position == precededPosition) {
                holder.actionContainer.setVisibility(View.VISIBLE);
                holder.action.setText(context.getResources().getString(R.string.supersedes_view_precededby));
                holder.action.setContentDescription(context.getString(R.string.supersedes_precededby_action_button_description));
            } else {
                holder.actionContainer.setVisibility(View.GONE);
            }
            holder.subtitle.setText(((PrecededBy) item.data).subTitle);
            holder.title.setText(((PrecededBy) item.data).title);
        } else if (item.data instanceof SupersedesProduct) {
            SupersedesProduct product = (SupersedesProduct) item.data;
            holder.subtitle.setText(product.subTitle);
            holder.title.setText(product.title);
            holder.actionContainer.setVisibility(View.VISIBLE);
            holder.action.setText(context.getResources().getString(R.string.supersedes_view_details));
            holder.action.setContentDescription(context.getString(R.string.supersedes_details_action_button_description));

            // Uses the same hot-over-new rule as superseded-by rows; product rows always show the
            // view-details action.
            if (product.isHot() || product.isNew()) {

                if (product.isHot()) {
                    this.holder.badge.setText(R.string.shared_hot);
                } else if (product.isNew()) {
                    this.holder.badge.setText(R.string.shared_new);
                }

                this.holder.badge.setVisibility(View.VISIBLE);
                this.holder.badge.setTextColor(AppUtils.getColorCompat(context, R.color.badgecolor));
                this.holder.badge.setAlpha(0.54f);
            }
        }

        // Sets the action visible again for the first superseded-by position after the branches
        // above.
        if(position == supersededPosition)
        {
            holder.actionContainer.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Publishes to itemSelected only for the three known data types, and only when the description
     * is non-empty; an empty description is ignored without any message.
     */
    private void emitItemIfHasDetails(DocumentItem item){
        if (item.data instanceof SupersededBy) {
            if (!((SupersededBy) item.data).description.isEmpty()) {
                itemSelected.onNext(item);
            }
        } else if (item.data instanceof PrecededBy) {
            if (!((PrecededBy) item.data).description.isEmpty()) {
                itemSelected.onNext(item);
            }
        } else if (item.data instanceof SupersedesProduct) {
            if (!((SupersedesProduct) item.data).description.isEmpty()) {
                itemSelected.onNext(item);
            }
        }
    }

    /**
     * The listener captures the item at bind time, so a later tap reports this binding's item. It
     * then closes the swipe layout whether or not anything was published.
     */
    private void setupRowClick(ViewHolder holder, int position) {

        final DocumentItem item = (DocumentItem) getItem(position);

        holder.rowClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emitItemIfHasDetails(item);
                holder.swipeLayout.close(true);
            }
        });
    }

    /**
     * Ignores null prices; otherwise the price field shows only when the value is above zero, so 0
     * hides it and 12.5 shows it.
     */
    private void bindPrice(final ViewHolder holder, final Object product) {
        if (product != null) {
            pricing = (DataPricing) product;
            String value = AppUtils.formatPrice(pricing.price);
            holder.price.setText(value);
            holder.price.setVisibility(pricing.price > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shown when an action tap hits a row whose description is empty.
     */
    private void showMessage () {
        DialogHelper.show(context, R.string.no_information_available, android.R.string.ok);
    }

    /**
     * The callback acts only while the holder still shows this item. It reads the guest flag from
     * the cart session at callback time, updates availability, then tells the list to redraw.
     */
    private void observeDetails(final DocumentItem item, final View view, final ViewHolder holder) {
        holder.detailsSubscription = item.availability.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(final Object details) {
                if (holder.boundItem != item) {
                    return;
                }
                boolean isGuest = ServiceLocator.get(RelayState.class).getCartSession()== AccountType.GUEST;
                AvailabilityHelper.setupAvailability(SupersedesAdapter.this.context, details, false, holder.badge, holder.priceContainer, isGuest, view);
                SupersedesAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Applies the same stale-row guard as observeDetails, then binds the price and redraws. The
     * subscription is stored on the holder so the next getView on that view can cancel it.
     */
    private void observePrice(final DocumentItem item, final ViewHolder holder) {
        holder.priceSubscription = item.priceData.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(final Object price) {
                if (holder.boundItem != item) {
                    return;
                }
                bindPrice(holder, price);
                SupersedesAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final DocumentItem item = (DocumentItem) getItem(position);

        // A view tagged with a String is not one of this adapter's rows, so it is discarded and a
        // new row is inflated.
        if(view != null && (view.getTag() instanceof String)) {
            view = null;
        }

        // Spoken labels are one-based, so position 0 reads as 1.
        String positionSpokenLabel = String.valueOf(position+1);

        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.row_supersedes_layout, null);

            // Assigns the shared holder field, which the badge writes in bindRow rely on.
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.leftImage);
            holder.title = (TextView) view.findViewById(R.id.txtTitle);
            holder.title.setTypeface(regularTypeface);
            String titleContentDescription = String.format(context.getString(R.string.voiceover_row_suggested_title), positionSpokenLabel);
            holder.title.setContentDescription(titleContentDescription);

            holder.subtitle = (TextView) view.findViewById(R.id.txtSubTitle);
            holder.subtitle.setTypeface(titleTypeface);
            String descriptionContentDescription = String.format(context.getString(R.string.voiceover_row_suggested_product_id),positionSpokenLabel);
            holder.subtitle.setContentDescription(descriptionContentDescription);

            holder.badge = (TextView) view.findViewById(R.id.newbadge);
            holder.badge.setTypeface(regularTypeface);
            // New rows start with the badge, price container and price hidden until stock or price
            // data shows them.
            holder.badge.setVisibility(View.GONE);
            String badgeContentDesc = String.format(context.getString(R.string.shared_badge), positionSpokenLabel);
            holder.badge.setContentDescription(badgeContentDesc);

            holder.priceContainer = (LinearLayout) view.findViewById(R.id.priceContainer);
            holder.priceContainer.setVisibility(View.GONE);

            holder.price = (TextView) view.findViewById(R.id.txtPrice);
            holder.price.setTypeface(FontLoader.getMediumFont(context));
            holder.price.setVisibility(View.GONE);

            holder.action = (TextView) view.findViewById(R.id.txtAction);
            holder.action.setTypeface(FontLoader.getMediumFont(context));

            holder.actionContainer = (LinearLayout) view.findViewById(R.id.actionContainer);

            holder.primaryTap = (FrameLayout) view.findViewById(R.id.primaryTap);

            holder.rowClickArea = (FrameLayout) view.findViewById(R.id.rowLayoutTap);

            holder.swipeLayout = (SwipeRevealLayout) view.findViewById(R.id.swipe_layout) ;

            holder.status = (TextView) view.findViewById(R.id.actionText);

            view.setTag(holder);

        } else {
            // Reused views keep their widgets but get labels for the new position.
            holder = (ViewHolder) view.getTag();
            holder.title.setContentDescription(String.format(context.getString(R.string.voiceover_row_suggested_title), positionSpokenLabel));
            holder.subtitle.setContentDescription(String.format(context.getString(R.string.voiceover_row_suggested_product_id), positionSpokenLabel));
            holder.badge.setContentDescription(String.format(context.getString(R.string.shared_badge), positionSpokenLabel));
        }
        // Set before the old subscriptions are cancelled and new ones start, so the callbacks
        // compare against this item.
        holder.boundItem = item;
        // The row's view drops what it observed for the item it showed before.
        if (holder.detailsSubscription != null) {
            holder.detailsSubscription.unsubscribe();
        }
        if (holder.priceSubscription != null) {
            holder.priceSubscription.unsubscribe();
        }

        String productId = "";
        String description = "";
        boolean hasPrice = false;
        boolean hasData = false;

        if (item.data instanceof SupersededBy) {
            productId = ((SupersededBy) item.data).productId;
            description = ((SupersededBy) item.data).description;
            // Details are observed only for rows that are neither hot nor new, and price only for
            // rows that are not hot. For example, a new but not hot row gives hasData false and
            // hasPrice true, so only the price is observed.
            hasData = !((SupersededBy) item.data).isHot() && !((SupersededBy) item.data).isNew();
            hasPrice = ((SupersededBy) item.data).isHot();
            hasPrice = !hasPrice;
        } else if (item.data instanceof PrecededBy) {
            // Preceded-by rows keep both flags false, so they never observe details or price.
            productId = ((PrecededBy) item.data).productId;
            description = ((PrecededBy) item.data).description;
        } else {
            productId = ((SupersedesProduct) item.data).productId;
            description = ((SupersedesProduct) item.data).description;
            hasData = !((SupersedesProduct) item.data).isHot() && !((SupersedesProduct) item.data).isNew();
            hasPrice = ((SupersedesProduct) item.data).isHot();
            hasPrice = !hasPrice;
        }

        // An empty product id skips both observers.
        if (!productId.equals("") && hasData) {
            observeDetails(item, view, holder);
        }

        if (!productId.equals("") && hasPrice) {
            observePrice(item, holder);
        }

        // A row that asks for no price shows none (a reused row view may hold another row's).
        if (productId.equals("") || !hasPrice) {
            holder.price.setVisibility(View.GONE);
        }

        // The status text says whether more information exists, judged by whether the description
        // is empty.
        if(description.equals("")) {
            holder.status.setText(context.getResources().getString(R.string.supersedes_no_more_information));
        }
        else holder.status.setText(context.getResources().getString(R.string.supersedes_more_information));

        // Runs before bindRow, so any hot or new label bindRow puts on the badge is applied after
        // this call.
        AvailabilityHelper.setStockStatus(context, holder.badge, false, productId, view);

        holder.image.setVisibility(View.VISIBLE);
        bindRow(holder, position);

        // Replaced on each bind. The type and description checks use the item captured at bind
        // time, while the emitted value is read through getItem(position) when the tap happens.
        holder.primaryTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (item.data instanceof SupersededBy) {

                    if (((SupersededBy) item.data).description.equals("")) {
                        showMessage();
                    } else {
                        actionClicks.onNext(getItem(position));
                    }

                } else if (item.data instanceof PrecededBy) {

                    if (((PrecededBy) item.data).description.equals("")) {
                        showMessage();
                    } else {
                        actionClicks.onNext(getItem(position));
                    }

                } else if (item.data instanceof SupersedesProduct) {

                    if (((SupersedesProduct) item.data).description.equals("")) {
                        showMessage();
                    } else {
                        actionClicks.onNext(getItem(position));
                    }

                } else {
                    actionClicks.onNext(getItem(position));
                }
            }
        });

        setupRowClick(holder, position);
        return view;
    }

    /**
     * Caches a row's widgets and is kept as the view's tag; it also records the item last bound
     * and its two subscriptions so they can be cancelled when the view is reused.
     */
    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView badge;
        ImageView image;
        TextView action;
        TextView price;
        TextView status;
        LinearLayout priceContainer;
        LinearLayout actionContainer;
        FrameLayout primaryTap;
        FrameLayout rowClickArea;
        SwipeRevealLayout swipeLayout;
        DocumentItem boundItem;
        Subscription detailsSubscription;
        Subscription priceSubscription;
    }
}
