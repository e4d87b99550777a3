package app.supersedes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.es.CEdev.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.contractor.web.FontLoader;

/**
 * A product's specifications as name/value rows, in the map's order. In report mode every row
 * gets a tick box, and the ticked specifications ("name: value") are collected in
 * {@link #selectedSpecs} for reporting them as incorrect.
 */
public class SpecsAdapter extends BaseAdapter {

    /** Whether the rows can be ticked for a report. */
    public boolean reportMode;
    /** The ticked specifications, as "name: value", in the order they were ticked. */
    public final List<String> selectedSpecs = new ArrayList<>();

    private final Context context;
    private final int layoutId;
    private final List<Map.Entry<String, String>> specs;
    private final boolean alternateRows;

    /**
     * @param reportMode    whether the list starts in report mode
     * @param alternateRows whether every other row gets the shaded background
     */
    public SpecsAdapter(Context context, int layoutId, Map<String, String> specs, boolean reportMode,
                        boolean alternateRows) {
        this.context = context;
        this.layoutId = layoutId;
        this.specs = specs == null ? new ArrayList<Map.Entry<String, String>>()
                : new ArrayList<>(specs.entrySet());
        this.reportMode = reportMode;
        this.alternateRows = alternateRows;
    }

    /** Turns report mode on or off; leaving it drops the ticked specifications. */
    public void setReportMode(boolean reportMode) {
        this.reportMode = reportMode;
        if (!reportMode) {
            selectedSpecs.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return specs.size();
    }

    @Override
    public Map.Entry<String, String> getItem(int position) {
        return specs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false);
        Map.Entry<String, String> spec = specs.get(position);
        TextView name = row.findViewById(R.id.spec_name);
        TextView value = row.findViewById(R.id.spec_value);
        CheckBox check = row.findViewById(R.id.spec_check);
        name.setTypeface(FontLoader.getRegularFont(context));
        value.setTypeface(FontLoader.getRegularFont(context));
        name.setText(spec.getKey());
        String shownValue = spec.getValue() == null ? "" : spec.getValue().replace("&quot;", "\"");
        value.setText(shownValue);
        if (alternateRows) {
            row.setBackgroundResource(position % 2 == 0 ? R.color.spec_row_shaded : android.R.color.transparent);
        }

        // The empty row added at the end of the list cannot be reported.
        final String entry = spec.getKey() + ": " + shownValue;
        boolean reportable = reportMode && spec.getKey() != null && !spec.getKey().isEmpty();
        check.setOnCheckedChangeListener(null);
        check.setVisibility(reportable ? View.VISIBLE : View.GONE);
        check.setChecked(selectedSpecs.contains(entry));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedSpecs.contains(entry)) {
                        selectedSpecs.add(entry);
                    }
                } else {
                    selectedSpecs.remove(entry);
                }
            }
        });
        return row;
    }
}
