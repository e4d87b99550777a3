/*
 * Shows the lines of one express order in a RecyclerView, one row per item with its product
 * number, description, quantity, shipped count, an optional status line and copyable tags. The
 * order-wide shippingStatus and showStatusText, fixed at construction, choose the shipped-count
 * template and feed the status lines. onBindViewHolder fills a row through bindDetails, which
 * calls bindQuantity and bindStatus, and then through bindTags. Tapping the description or the
 * shipped-count button opens a product search for the row's product number through a deep link.
 */
package app.adapters.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.contractor.web.AppUtils;
import app.contractor.web.ClipboardHelper;
import app.contractor.web.FontLoader;

import com.selveno.domain.models.orders.ExpressOrderItem;

import config.AppConstants;

import java.util.Iterator;
import java.util.List;

import res.ColorIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

/**
 * Adapter for Express Orders
 * Provides container for all UI elements in this view.
 */
public class ExpressOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself; positions index straight into it.
     */
    private List<ExpressOrderItem> items;
    private Context context;
    /**
     * Shared by all rows: a non-empty value switches the count template and supplies each row's
     * status wording.
     */
    private String shippingStatus;
    private boolean showStatusText;

    private void openProductSearch(int position) {
        String code = items.get(position).productNumber;
        // The product number is appended to the query unchanged, e.g. product 12345 gives the
        // app's scheme followed by ://Search?type=ProductSearch&q=12345.
        String link = AppConstants.deepLinkScheme + "://Search?type=ProductSearch&q=" + code;
        Uri uri = Uri.parse(link);
        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
        deepLinkIntent.setData(uri);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(deepLinkIntent);
    }

    /**
     * Title and search taps both lead to the same product search.
     */
    private void onTitleClicked(int position, View view) {
        openProductSearch(position);
    }

    private void onSearchClicked(int position, View view) {
        openProductSearch(position);
    }

    private void bindStatus(RecyclerView.ViewHolder h, int position) {
        ItemHolder item = ((ItemHolder) h);
        // The status line shows only for a non-null shippingStatus and a non-null, non-zero
        // statusQuantity. Otherwise it is
        // hidden, so a recycled row never keeps an old status. For example, status "Partially
        // Short Picked" with quantity 2 shows "2 Not Available".
        if (shippingStatus != null && items.get(position).statusQuantity != null && items.get(position).statusQuantity != 0) {
            String statusText = shippingStatus.replaceAll("Partially ", "");
            statusText = statusText.replaceAll("Short Picked", "Not Available");
            statusText = items.get(position).statusQuantity + " " + statusText; //prefix the status with the quantity
            item.statusText.setText(statusText);
            // Content descriptions count rows from 1, so the first row reads as item 1.
            item.statusText.setContentDescription(String.format(context.getString(StringIds.order_item_status_description), position + 1));
            item.statusText.setTextColor(AppUtils.getColorCompat(context, ColorIds.order_status_text));
            item.statusText.setVisibility(View.VISIBLE);
        }  else {
            item.statusText.setVisibility(View.GONE);
        }
    }

    private void bindQuantity(RecyclerView.ViewHolder h, int position) {
        ItemHolder holder = ((ItemHolder) h);
        // A null quantity shows as 0.
        int qty = items.get(position).quantity == null ? 0 : items.get(position).quantity;
        String quantityText = String.format(context.getResources().getString(StringIds.order_quantity_format), String.valueOf(qty));
        holder.quantityText.setText(quantityText);
        holder.quantityText.setContentDescription(String.format(context.getString(StringIds.order_quantity_description), position + 1));
    }

    private void bindDetails(RecyclerView.ViewHolder h, int position) {
        bindQuantity(h, position);
        ItemHolder holder = ((ItemHolder) h);
        // The default template gives way to the shipped template when showStatusText is set or
        // shippingStatus is non-empty; e.g. showStatusText false and status "" keep the default.
        String stringTemplate = context.getResources().getString(StringIds.order_default_count_format);
        if (showStatusText) {
            stringTemplate = context.getResources().getString(StringIds.order_shipped_count_format);
        } else {
            if (shippingStatus != null && !shippingStatus.isEmpty()) {
                stringTemplate = context.getResources().getString(StringIds.order_shipped_count_format);
            }
        }
        // A null shipped quantity formats as 0.
        int shippedValue = items.get(position).shippedQuantity == null ? 0 : items.get(position).shippedQuantity;
        String formattedString = String.format(stringTemplate, String.valueOf(shippedValue));
        holder.actionButton.setText(formattedString);
        holder.actionButton.setContentDescription(String.format(context.getString(StringIds.order_shipped_description), position + 1));
        // The lambda captures the position at bind time, and each bind replaces the previous
        // listener on a recycled holder.
        holder.actionButton.setOnClickListener(view -> onSearchClicked(position, view));
        bindStatus(h, position);
    }

    private void bindTags(RecyclerView.ViewHolder holder, int position) {
        LinearLayout container = ((ItemHolder) holder).itemView.findViewById(ViewIds.order_item_tags);
        // Recycled rows still hold the previous item's tag views, so they are cleared before new
        // ones are added; null or empty tags add nothing.
        container.removeAllViews();
        List<String> tags = items.get(position).tags;
        if (tags != null) {
            Iterator iterator = tags.iterator();
            while (iterator.hasNext()) {
                String tag = (String) iterator.next();
                if (tag != null && !tag.isEmpty()) {
                    addTagView(holder, position, container, tag);
                }
            }

        }
    }

    /**
     * Looks up the row's views once per holder so binding does not search the view tree again.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView itemName, itemCode, quantityText, actionButton;
        TextView statusText;

        public ItemHolder(View view) {
            super(view);
            itemName = (TextView) view.findViewById(ViewIds.order_item_name);
            itemCode = (TextView) view.findViewById(ViewIds.order_item_description);
            quantityText = (TextView) view.findViewById(ViewIds.order_item_quantity);
            actionButton = (TextView) view.findViewById(ViewIds.order_item_shipped);
            statusText = (TextView) view.findViewById(ViewIds.order_item_status);
        }
    }

    /**
     * Keeps the list without copying, along with shippingStatus and showStatusText.
     */
    public ExpressOrderAdapter(Context context, List<ExpressOrderItem> allItems, String shippingStatus, boolean showP, boolean seePartialStatus, boolean showStatusText) {
        this.items = allItems;
        this.shippingStatus = shippingStatus;
        this.context = context;
        this.showStatusText = showStatusText;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addTagView(RecyclerView.ViewHolder h, int position, LinearLayout container, String tag) {
        // The shown text is the tag label, a space and the tag, but the copy button copies only
        // the tag itself.
        String tagText = context.getResources().getString(StringIds.order_tag_label) + " " + tag;
        // Inflated with a null parent, so the layout root's parameters are not applied before
        // addView.
        View tagView = LayoutInflater.from(context).inflate(LayoutIds.order_tag_item, null, false);
        TextView tagTextView = (TextView) tagView.findViewById(ViewIds.order_tag_text);
        tagTextView.setText(tagText);
        Button button = (Button) tagView.findViewById(ViewIds.order_tag_copy_button);
        button.setTypeface(FontLoader.getRegularFont(context));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardHelper.copyToClipboard(context, tag);
                Toast.makeText(context, context.getResources().getString(StringIds.copied_to_clipboard), Toast.LENGTH_LONG).show();
            }
        });
        container.addView(tagView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder ht, int position) {
        ItemHolder holder = ((ItemHolder) ht);
        // The name uses a fixed "Item: " prefix rather than a string resource.
        holder.itemName.setText("Item: " + items.get(position).productNumber);
        holder.itemName.setContentDescription(String.format(context.getString(StringIds.order_item_name_description), position + 1));
        holder.itemCode.setText(items.get(position).description);
        holder.itemCode.setContentDescription(String.format(context.getString(StringIds.order_item_details_description), position + 1));
        bindDetails(ht, position);
        // Description taps open the product search with the bind-time position.
        holder.itemCode.setOnClickListener(view -> onTitleClicked(position, view));
        bindTags(ht, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.express_order_item, viewGroup, false);
        return new ItemHolder(view);
    }
}
