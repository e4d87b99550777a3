/*
 * Adapts a list of service contracts to rows of a list view. getView reads the first plan of each
 * contract and that plan's contract details, and hands each value to bind. bind hides any text
 * view whose value is null or empty, so a row shows only the fields that are present.
 */
package contracts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.CEdev.R;

import java.util.ArrayList;
import java.util.List;

import app.contractor.web.AppUtils;
import app.contractor.web.FontLoader;
import warranty.model.ContractDetails;
import warranty.model.ServiceContract;
import warranty.model.ThirdPartyPlan;

/**
 * Lists a unit's service contracts: one row per contract with its plan, coverage period,
 * contract number and provider.
 */
public class ServiceContractsAdapter extends BaseAdapter {

    private final Context context;
    private final List<ServiceContract> contracts;

    public ServiceContractsAdapter(Context context, ArrayList<ServiceContract> contracts) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.contracts = contracts == null ? new ArrayList<ServiceContract>() : contracts;
    }

    @Override
    public int getCount() {
        return contracts.size();
    }

    @Override
    public Object getItem(int position) {
        return contracts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; bind sets the visibility of every field, so
        // no value from an earlier contract stays visible.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.service_contract_item, parent, false);
        ServiceContract contract = contracts.get(position);
        // Only the first plan is shown; a contract without plans shows just its cancel reason.
        ThirdPartyPlan plan = contract.planInfo != null && !contract.planInfo.isEmpty()
                ? contract.planInfo.get(0) : null;
        ContractDetails details = plan != null ? plan.contractInfo : null;

        bind(view, R.id.contract_plan_name, plan != null ? plan.planName : null);
        bind(view, R.id.contract_plan_number, plan != null ? plan.planNumber : null);
        bind(view, R.id.contract_coverage, plan != null ? coverage(plan) : null);
        // The number from the contract details wins; the plan's third-party number is used only
        // when the plan has no details.
        bind(view, R.id.contract_number, details != null ? details.contractNumber
                : plan != null ? plan.thirdPartyContractNumber : null);
        bind(view, R.id.contract_provider, details != null ? details.serviceProvider : null);
        bind(view, R.id.contract_cancel_reason, contract.cancelReason);
        return view;
    }

    /** "start - end" of the plan's coverage, dates in the user's format. */
    private String coverage(ThirdPartyPlan plan) {
        String start = plan.coverageStartDate == null ? "" : AppUtils.formatApiDate(context, plan.coverageStartDate);
        String end = plan.coverageEndDate == null ? "" : AppUtils.formatApiDate(context, plan.coverageEndDate);
        // With neither date the coverage view is hidden; with only a start date the text ends in "
        // - ", and with only an end date it begins with " - ".
        if (start.isEmpty() && end.isEmpty()) {
            return null;
        }
        return start + " - " + end;
    }

    private void bind(View row, int id, String value) {
        TextView textView = row.findViewById(id);
        // Rows whose layout lacks the id are skipped, without setting a font or text.
        if (textView == null) {
            return;
        }
        textView.setTypeface(FontLoader.getRegularFont(context));
        // An empty string hides the view just as null does.
        if (value == null || value.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
