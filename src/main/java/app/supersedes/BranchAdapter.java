/*
 * Shows a list of InventoryRow items in which each row's isHeader flag picks one of two layouts.
 * getItemViewType maps the flag to a view type, and onCreateViewHolder inflates a HeaderHolder or
 * a BranchHolder for that type. onBindViewHolder then fills the holder from the row at the same
 * position. Both holders are inner classes that read the adapter's activity to set their fonts.
 */
package app.supersedes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;

import java.util.ArrayList;
import java.util.List;

import app.contractor.web.FontLoader;
import models.InventoryRow;

/**
 * A product's availability by branch: section headers (your branches, all branches) followed by
 * one row per branch with its address and availability.
 */
public class BranchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_HEADER = 0;
    private static final int VIEW_BRANCH = 1;

    private final Activity activity;
    private final List<InventoryRow> rows;

    public BranchAdapter(Activity activity, List<InventoryRow> rows) {
        this.activity = activity;
        // A null list becomes an empty one, so the count is 0 and nothing is bound. A non-null
        // list is kept by reference rather than copied, so the caller's later changes show once
        // the adapter is notified.
        this.rows = rows == null ? new ArrayList<InventoryRow>() : rows;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's isHeader flag alone decides the layout; headers and branch rows may appear in
        // any order.
        return rows.get(position).isHeader ? VIEW_HEADER : VIEW_BRANCH;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_availability_header, parent, false));
        }
        return new BranchHolder(inflater.inflate(R.layout.item_availability_branch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        InventoryRow row = rows.get(position);
        // The holder's class matches the view type chosen for this position, so header rows always
        // reach this branch and every other row is cast to BranchHolder.
        if (holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            header.title.setText(row.title);
            // A null summary becomes "" and any other value is converted with String.valueOf. The
            // summary shows only when showDetails is set and the text is non-empty: showDetails
            // true with a null summary stays hidden.
            String summary = row.summary == null ? "" : String.valueOf(row.summary);
            header.summary.setText(summary);
            header.summary.setVisibility(row.showDetails && !summary.isEmpty() ? View.VISIBLE : View.GONE);
            // The "more" view depends only on moreRequired, whatever the summary shows.
            header.more.setVisibility(row.moreRequired ? View.VISIBLE : View.GONE);
        } else {
            BranchHolder branch = (BranchHolder) holder;
            branch.name.setText(row.branchName);
            // A null or empty address hides its line, so a branch without an address shows only
            // its name and availability.
            String address = row.branchAddress == null ? "" : String.valueOf(row.branchAddress);
            branch.address.setText(address);
            branch.address.setVisibility(address.isEmpty() ? View.GONE : View.VISIBLE);
            branch.availability.setText(row.availability);
        }
    }

    /** A section title with the inventory summary. */
    class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView summary;
        final View more;

        /**
         * The holder looks up its views once; bind code reads these fields instead of searching
         * the view again.
         */
        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.availability_header_title);
            summary = view.findViewById(R.id.availability_header_summary);
            more = view.findViewById(R.id.availability_header_more);
            // HeaderHolder is non-static, so it can read the adapter's activity to load the fonts.
            title.setTypeface(FontLoader.getBoldFont(activity));
            summary.setTypeface(FontLoader.getRegularFont(activity));
        }
    }

    /** One branch and the product's availability there. */
    class BranchHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;
        final TextView availability;

        /**
         * BranchHolder is also non-static and applies its three fonts once, when it is created.
         */
        BranchHolder(View view) {
            super(view);
            name = view.findViewById(R.id.availability_branch_name);
            address = view.findViewById(R.id.availability_branch_address);
            availability = view.findViewById(R.id.availability_branch_status);
            name.setTypeface(FontLoader.getBoldFont(activity));
            address.setTypeface(FontLoader.getRegularFont(activity));
            availability.setTypeface(FontLoader.getRegularFont(activity));
        }
    }
}
