/*
 * Builds one row per ClaimRequest for a list view: service date, number, defect and component
 * codes, the first part's itemMpn, all part names and the explanation. getView inflates a new row
 * for every call and sets the regular font on each of its text views. Label views only get the
 * font, while data views get the request's values; fields without a value keep their inflated
 * text.
 */
package app.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.contractor.web.AppUtils;
import app.contractor.web.FontLoader;

import java.util.ArrayList;
import java.util.List;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import warranty.model.ClaimRequest;

/**
 *  List adapter to display claim requests
 */
public class ItemListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced by the caller's list in the constructor, so the rows index that list object.
     */
    private List<ClaimRequest> items = new ArrayList<ClaimRequest>();

    public ItemListAdapter(Context context, ArrayList<ClaimRequest> listItems) {
        this.context = context;
        this.items = listItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // View holder inner class
    class ItemViews {
        /**
         * Field names do not match the views they hold, e.g. phone and address hold the defect
         * code label and value, and city and owner hold the component code label and value.
         */
        TextView title,
                number,
                date,
                firstItem,
                phone,
                address,
                city,
                owner,
                region,
                details,
                summary,
                note;
    }

    /*
        A request may have several parts, so their details are joined line by line
     */
    private String joinDetails(ClaimRequest item) {
        // Joins part names with newlines and no trailing one, e.g. parts A, B, C give "A\nB\nC";
        // one part gives just its name and no parts give an empty string.
        String details = "";
        for (int i = 0; i < item.parts.size(); i++) {
            details += item.parts.get(i).partName + (i < item.parts.size() - 1 ? "\n" : "");
        }
        return details;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemViews views = new ItemViews();
        // A new row is inflated on every call with no parent, so the passed view is not reused.
        view = LayoutInflater.from(context).inflate(LayoutIds.claim_request_item, null);
        ClaimRequest item = items.get(i);

        // Bind the data to the fields of the layout
        views.title = (TextView) view.findViewById(ViewIds.request_service_date);
        views.title.setTypeface(FontLoader.getRegularFont(context));
        // A null service date leaves the title as inflated.
        if(item.serviceDate != null) {
            views.title.setText(AppUtils.formatApiDate(context, item.serviceDate));
        }

        views.number = (TextView) view.findViewById(ViewIds.request_number);
        views.number.setTypeface(FontLoader.getRegularFont(context));
        // The number row is the number_label string, a space and the claim number.
        views.number.setText(context.getResources().getString(StringIds.number_label) + " " + item.claimNumber);

        views.date = (TextView) view.findViewById(ViewIds.request_first_part_label);
        views.date.setTypeface(FontLoader.getRegularFont(context));

        views.firstItem = (TextView) view.findViewById(ViewIds.request_first_part);
        views.firstItem.setTypeface(FontLoader.getRegularFont(context));


        views.phone = (TextView) view.findViewById(ViewIds.request_defect_code_label);
        views.phone.setTypeface(FontLoader.getRegularFont(context));

        views.address = (TextView) view.findViewById(ViewIds.request_defect_code);
        views.address.setTypeface(FontLoader.getRegularFont(context));
        views.address.setText(item.defectCode);

        views.city = (TextView) view.findViewById(ViewIds.request_component_code_label);
        views.city.setTypeface(FontLoader.getRegularFont(context));

        views.owner = (TextView) view.findViewById(ViewIds.request_component_code);
        views.owner.setTypeface(FontLoader.getRegularFont(context));
        views.owner.setText(item.componentCode);

        views.region = (TextView) view.findViewById(ViewIds.request_part_details_label);
        views.region.setTypeface(FontLoader.getRegularFont(context));

        views.details = (TextView) view.findViewById(ViewIds.request_part_details);
        views.details.setTypeface(FontLoader.getRegularFont(context));

        // With no parts, first item and details keep their inflated text; otherwise first item
        // shows the first part's itemMpn and details lists every part name.
        if(item.parts.size() > 0) {
            views.firstItem.setText(item.parts.get(0).itemMpn);
            views.details.setText(joinDetails(item));
        }

        views.summary = (TextView) view.findViewById(ViewIds.request_explanation_label);
        views.summary.setTypeface(FontLoader.getRegularFont(context));

        views.note = (TextView) view.findViewById(ViewIds.request_explanation);
        views.note.setTypeface(FontLoader.getRegularFont(context));
        views.note.setText(item.serviceExplanation);
        return view;
    }
}
