/*
 * Shows a searchable list of claims in a RecyclerView, mixing status header rows, claim rows and
 * deletable rows for claims whose status is null. The caller's items list is the source, and
 * filteredItems is what the list displays and what every adapter position indexes. filteredItems
 * is rebuilt by AppUtils.groupClaimsByStatus from items or from search matches. getItemViewType
 * picks the row kind from each entry, onCreateViewHolder inflates the matching holder and
 * onBindViewHolder fills it. Row taps go to the OnClaimSelectedListener, and the delete button
 * removes a claim from the repository, items and filteredItems. items is locked while the filter
 * reads it and while other code changes it.
 */
package app.adapters.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contractor.ClaimRepository;
import app.contractor.web.AppUtils;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;

import app.locator.ServiceLocator;

import com.es.CEdev.customViews.SwipeRevealLayout;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.ClaimsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

/**
 Adapter for rendering all types of claim items in one list. Includes a type that is essentially
 a list separator
 */
public class ClaimsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int STATUS = 2;
    private static final int CLAIM = 3;
    private static final int IN_PROGRESS = 1;
    /**
     * The caller's list object itself, not a copy; addItems and the delete button change it, and
     * it is also the lock shared with the filter's background matching.
     */
    private List<ClaimsItem> items;

    /**
     * Rows currently shown, headers included; getItemCount and every position refer to this list,
     * so it is replaced whole on each filter or addItems and shrunk in place on delete.
     */
    private List<ClaimsItem> filteredItems;
    private Context context;

    /**
     * Each holder constructor reads this, so it must be set before the RecyclerView creates
     * holders; the adapter constructor sets it.
     */
    private Typeface typeface;
    private OnClaimSelectedListener listener;

    public interface OnClaimSelectedListener {
        void onClaimSelected(ClaimsItem item);
    }

    /**
     * Row for a claim with a status; as an inner class it reads the adapter's typeface, listener
     * and filteredItems directly.
     */
    public class ClaimHolder extends RecyclerView.ViewHolder {
        public TextView title, address;
        public TextView number, date;
        private SwipeRevealLayout swipeLayout;

        public ClaimHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(ViewIds.claim_title);
            address = (TextView) view.findViewById(ViewIds.claim_address);
            number = (TextView) view.findViewById(ViewIds.claim_number);
            date = (TextView) view.findViewById(ViewIds.claim_date);

            title.setTypeface(typeface);
            address.setTypeface(typeface);
            number.setTypeface(typeface);
            date.setTypeface(typeface);

            swipeLayout = (SwipeRevealLayout) view.findViewById(ViewIds.claim_swipe_layout);

            view.findViewById(ViewIds.claim_content).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at tap time, so the listener gets the entry now
                            // shown in that row even after filtering; NO_POSITION, during a
                            // pending removal or layout, skips the callback.
                            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                                listener.onClaimSelected(filteredItems.get(getAdapterPosition()));
                            }
                        }
                    }
            );
        }
    }

    /**
     * Row for a claim whose status is null, with the same fields as ClaimHolder plus a delete
     * button.
     */
    public class SwipeDeleteHolder extends RecyclerView.ViewHolder {
        public TextView title, address;
        public TextView number, date;
        private SwipeRevealLayout swipeLayout;
        private View deleteButton;

        public SwipeDeleteHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(ViewIds.claim_title);
            address = (TextView) view.findViewById(ViewIds.claim_address);
            number = (TextView) view.findViewById(ViewIds.claim_number);
            date = (TextView) view.findViewById(ViewIds.claim_date);

            title.setTypeface(typeface);
            address.setTypeface(typeface);
            number.setTypeface(typeface);
            date.setTypeface(typeface);

            view.findViewById(ViewIds.claim_content).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                                listener.onClaimSelected(filteredItems.get(getAdapterPosition()));
                            }
                        }
                    }
            );

            swipeLayout = (SwipeRevealLayout) view.findViewById(ViewIds.claim_swipe_layout);
            deleteButton = itemView.findViewById(ViewIds.claim_delete_button);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Read at tap time and checked, because a row that is being removed or laid
                    // out has no adapter position.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ClaimRepository claimRepository = ServiceLocator.get(ClaimRepository.class);
                    claimRepository.delete(filteredItems.get(position).claim);

                    // The entry is removed from items too, so later regrouping leaves it out.
                    synchronized (items) {
                        // The entry is looked up by position before filteredItems.remove below,
                        // since after that removal the same index names the next row.
                        items.remove(filteredItems.get(position));
                    }
                    filteredItems.remove(position);
                    swipeLayout.o(false);
                    // Only this row is reported removed, so rows after it shift up by one, e.g.
                    // the row at 5 becomes 4, without a full refresh.
                    notifyItemRemoved(position);
                }
            });
        }
    }

    /**
     * Bind a view to a claims bucket
     */
    public class StatusHolder extends RecyclerView.ViewHolder {
        public TextView statusText;
        public ImageView statusIcon;

        public StatusHolder(View view) {
            super(view);
            statusText = (TextView) view.findViewById(ViewIds.claim_status_text);
            statusText.setTypeface(typeface);

            statusIcon = (ImageView) view.findViewById(ViewIds.claim_status_icon);
        }
    }

    /**
     * Groups the list for the first display and loads the regular font once for all holders
     * created later.
     */
    public ClaimsAdapter(Context context, List<ClaimsItem> items, OnClaimSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.filteredItems = AppUtils.groupClaimsByStatus(items);
        typeface = FontLoader.getRegularFont(context);
    }

    /**
     * Maps the status case-insensitively to an icon and a text in groups, e.g. "PAID" and "closed"
     * both show the approved icon and text, while "incomplete" and "rejected" share the attention
     * icon but differ in text. A status matching no group sets neither view.
     */
    private void bindStatus(ImageView iconView, TextView statusTextView, String status) {
        ImageLoader loader = ServiceLocator.get(ImageLoader.class);
        if (status.equalsIgnoreCase("shared") || status.equalsIgnoreCase("transferred")) {
            loader.loadResource(context, DrawableIds.ic_claim_shared, iconView);
            statusTextView.setText(context.getResources().getString(StringIds.claim_status_shared));
        } else if (status.equalsIgnoreCase("not_shared") || status.equalsIgnoreCase("saved")) {
            loader.loadResource(context, DrawableIds.ic_claim_saved, iconView);
            statusTextView.setText(context.getResources().getString(StringIds.claim_status_saved));
        } else if (status.equalsIgnoreCase("local")) {
            loader.loadResource(context, DrawableIds.ic_claim_saved, iconView);
            statusTextView.setText(context.getResources().getString(StringIds.claim_status_local));
        } else if (status.equalsIgnoreCase("approved") || status.equalsIgnoreCase("paid") || status.equalsIgnoreCase("closed") || status.equalsIgnoreCase("corrected")) {
            loader.loadResource(context, DrawableIds.ic_claim_approved, iconView);
            statusTextView.setText(context.getResources().getString(StringIds.claim_status_approved));

        } else if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("under review")) {
            loader.loadResource(context, DrawableIds.ic_claim_attention, iconView);
            statusTextView.setText(context.getResources().getString(StringIds.claim_status_incomplete));
        } else if (status.equalsIgnoreCase("rejected") || status.equalsIgnoreCase("duplicate")) {
            loader.loadResource(context, DrawableIds.ic_claim_attention, iconView);
            statusTextView.setText(context.getResources().getString(StringIds.claim_status_rejected));
        }
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread, so
        // only publishResults replaces filteredItems and notifies the list.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<ClaimsItem> result;
                // An empty query yields an empty result; publishResults then ignores it and
                // regroups the full list instead.
                if (charString.isEmpty()) {
                    result = new ArrayList<>();
                } else {
                    List<ClaimsItem> filteredList = new ArrayList<>();
                    // items is locked while it is walked, since addItems or a delete on the UI
                    // thread could change it during the loop.
                    synchronized (items) {
                        // Example: query "smi" matches owner "Smith" through the lower-cased
                        // comparison; entries with a null owner never match.
                        for (ClaimsItem item : items) {
                            //match the search text against the claim owner
                            if (item.owner != null && (item.owner.toLowerCase(Locale.getDefault()).contains(charString.toLowerCase(Locale.getDefault())) || item.owner.contains(charSequence))) {
                                filteredList.add(item);
                            }
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering always stores an ArrayList.
                ArrayList<ClaimsItem> filteredList = (ArrayList<ClaimsItem>) filterResults.values;
                if (!charSequence.toString().isEmpty()) {
                    // Matches go through the same grouping as the full list, so search results get
                    // their rows arranged the same way.
                    filteredItems = AppUtils.groupClaimsByStatus(filteredList);
                    notifyDataSetChanged();
                } else {
                    //if text is removed from the search box, reset the list
                    filteredItems = AppUtils.groupClaimsByStatus(items);
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header flag is checked first, so a header entry is a STATUS row whatever its status;
        // otherwise a null status marks a deletable row.
        if (filteredItems.get(position).showHeader) {
            return STATUS;
        } else if (filteredItems.get(position).status == null) {
            return IN_PROGRESS;
        } else {
            return CLAIM;
        }
    }

    /**
     * Appends under the items lock, then rebuilds filteredItems from all items, so any active
     * search result is replaced by the full grouped list.
     */
    public void addItems(List<ClaimsItem> items) {
        synchronized (this.items) {
            this.items.addAll(items);
        }
        this.filteredItems = AppUtils.groupClaimsByStatus(this.items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the entry, so the cast below matches the holder that
        // onCreateViewHolder built for this type.
        int type = getItemViewType(position);
        if (type == IN_PROGRESS) {
            Claim claim = filteredItems.get(position).claim;
            Claim.ClaimCustomerDetails contact = claim.customerDetails;
            String name = null;
            // The title uses the company name when non-empty, otherwise the last name, and falls
            // back to the unit serial number when that is null or empty; e.g. companyName "" and
            // lastName "Lee" give "Lee".
            if (contact.companyName != null && !contact.companyName.isEmpty()) {
                name = contact.companyName;
            } else {
                name = contact.lastName;
            }
            SwipeDeleteHolder h = ((SwipeDeleteHolder) holder);
            h.title.setText(name == null || name.isEmpty() ? filteredItems.get(position).claim.unitDetails.serialNumber : name);
            h.address.setText(filteredItems.get(position).address);
            // A number "1042" shows as the number_label string followed by " 1042"; a null or
            // empty number sets empty text so a recycled row shows nothing old.
            h.number.setText(filteredItems.get(position).number == null || filteredItems.get(position).number.isEmpty() ? "" : context.getResources().getString(StringIds.number_label) + " " + filteredItems.get(position).number);
            h.date.setText(filteredItems.get(position).date);

            h.swipeLayout.o(false);
        } else if (type == CLAIM) {
            //set text for list item names, addresses, and dates
            Claim claim = filteredItems.get(position).claim;
            Claim.ClaimCustomerDetails contact = claim.customerDetails;
            String name = null;
            // Same title rule as the deletable branch above.
            if (contact.companyName != null && !contact.companyName.isEmpty()) {
                name = contact.companyName;
            } else {
                name = contact.lastName;
            }
            ClaimHolder h = ((ClaimHolder) holder);
            h.title.setText(name == null || name.isEmpty() ? filteredItems.get(position).claim.unitDetails.serialNumber : name);
            h.address.setText(filteredItems.get(position).address);
            h.number.setText(filteredItems.get(position).number == null || filteredItems.get(position).number.isEmpty() ? "" : context.getResources().getString(StringIds.number_label) + " " + filteredItems.get(position).number);
            h.date.setText(filteredItems.get(position).date);

            h.swipeLayout.o(false);
        } else {
            // Header rows pass the entry's status to bindStatus, which sets both icon and text.
            bindStatus(((StatusHolder) holder).statusIcon, ((StatusHolder) holder).statusText, filteredItems.get(position).status);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // IN_PROGRESS and any other unmatched type get the deletable layout; STATUS and CLAIM get
        // their own layouts.
        if (viewType == IN_PROGRESS) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.claim_in_progress_item, viewGroup, false);
            return new SwipeDeleteHolder(view);
        } else if (viewType == STATUS) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.claim_status_header, viewGroup, false);
            return new StatusHolder(view);
        } else if (viewType == CLAIM) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.claim_item, viewGroup, false);
            return new ClaimHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.claim_in_progress_item, viewGroup, false);
            return new SwipeDeleteHolder(view);
        }
    }

}
