/*
 * Binds each PendingJob's name, address, date and counts as text and opens the job on tap through
 * openJob. The stock list type, name and supplier branches given at construction are the same for
 * every job and go into each launch intent, while the stock list id and job id come from the
 * tapped job. Each bind replaces the row's click listener, so a recycled row opens the job it now
 * shows.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.activity.ScanAndStockFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.contractor.web.FontLoader;

/**
 * Lists a truck stock list's pending jobs; tapping one reopens the scan-and-stock screen on that
 * job.
 */
public class PendingJobsAdapter extends RecyclerView.Adapter<PendingJobsAdapter.JobHolder> {

    private final Activity activity;
    private final List<? extends PendingJob> jobs;
    private final String stockListType;
    private final String stockListName;
    private final ArrayList<SupplierForConduit> supplierBranches;

    public PendingJobsAdapter(Activity activity, List<? extends PendingJob> jobs, String stockListType,
                              String stockListName, ArrayList<SupplierForConduit> supplierBranches) {
        this.activity = activity;
        // A null list becomes empty; otherwise the given list is used as is.
        this.jobs = jobs == null ? new ArrayList<PendingJob>() : jobs;
        this.stockListType = stockListType;
        this.stockListName = stockListName;
        this.supplierBranches = supplierBranches;
    }

    @NonNull
    @Override
    public JobHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pending_job, parent, false);
        return new JobHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull JobHolder holder, int position) {
        final PendingJob job = jobs.get(position);
        // text turns a null field into empty text and anything else into its string form.
        holder.nameText.setText(text(job.name));
        holder.addressText.setText(text(job.address));
        // Everything from the first T on is dropped, so an ISO date-time shows only its date part.
        // A value without a T is shown whole.
        holder.dateText.setText(text(job.date).replaceFirst("T.*", ""));
        // The two counts fill the two placeholders of the pending_job_item_count string; a null
        // count fills in as empty text.
        holder.countText.setText(activity.getString(R.string.pending_job_item_count,
                text(job.firstCount), text(job.secondCount)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openJob(job);
            }
        });
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    /**
     * Opens the scan-and-stock screen on the job, with the same extras a newly created job uses.
     */
    private void openJob(PendingJob job) {
        Intent intent = new Intent(activity, ScanAndStockFragmentActivity.class);
        intent.putExtra("currentFragment", "scanAndStock");
        intent.putExtra("stockListIdKey", job.stockListId);
        intent.putExtra("stockListNameKey", stockListName);
        intent.putExtra("stockListTypeKey", stockListType);
        intent.putExtra("stockListJobIdKey", job.id);

        Bundle bundle = new Bundle();
        // The supplier branches go inside a nested bundle stored as one extra, not as top-level
        // extras.
        bundle.putParcelableArrayList("stockConduitSupplierBranchInfo", supplierBranches);
        intent.putExtra("commonBundleForAllScanAndStockItems", bundle);
        activity.startActivity(intent);
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** Views of one pending job row. */
    class JobHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView addressText;
        final TextView dateText;
        final TextView countText;

        JobHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.pending_job_name);
            addressText = view.findViewById(R.id.pending_job_address);
            dateText = view.findViewById(R.id.pending_job_date);
            countText = view.findViewById(R.id.pending_job_count);
            // The name is bold and the other fields regular; each holder looks up its fonts
            // through FontLoader.
            nameText.setTypeface(FontLoader.getBoldFont(activity));
            addressText.setTypeface(FontLoader.getRegularFont(activity));
            dateText.setTypeface(FontLoader.getRegularFont(activity));
            countText.setTypeface(FontLoader.getRegularFont(activity));
        }
    }
}
