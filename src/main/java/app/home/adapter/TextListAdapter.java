/*
 * Shows a list of objects as plain text rows for a spinner-style widget, built entirely in code
 * with no layout inflation. getView draws the closed state with dimension-based padding, a
 * trailing dropdown arrow and a spinner background. getDropDownView draws each open-list entry
 * with fixed pixel padding. Every row also sets its content description to its text, so
 * accessibility services read the same value, and neither method reuses convertView.
 */
package app.home.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import res.ColorIds;
import res.DimenIds;
import res.DrawableIds;
import app.contractor.web.FontLoader;
import app.contractor.web.Utility;

/**
 * This implements a custom adapter that takes a list of strings and converts them into text
 * boxes. This is for rendering the list.
 */
public class TextListAdapter extends BaseAdapter {
    /**
     * The list-of-Object constructor replaces this with the caller's list, while the string
     * constructor fills this fresh list instead.
     */
    private List<Object> items = new ArrayList<Object>();
    private final Context context;

    public TextListAdapter(Context context, List<Object> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Copies the strings into the adapter's own list, so later changes to stringsArray are not
     * seen; a null argument throws from addAll.
     */
    public TextListAdapter(Context context, ArrayList<String> stringsArray) {
        items.addAll(stringsArray);
        this.context = context;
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
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(context);

        tv.setPadding(64, 56, 16, 56);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER_VERTICAL);

        //Set Text
        if(items.get(position) instanceof String) {
            tv.setText((String)items.get(position));
            tv.setContentDescription((String)items.get(position));
        }
        else {
            tv.setText(items.get(position).toString());
            // A null item throws here; String items take the first branch, but both branches give
            // the same text.
            tv.setContentDescription(items.get(position).toString());
        }

        tv.setBackgroundColor(Utility.getColorCompat(context, ColorIds.background));
        tv.setTextColor(Utility.getColorCompat(context, ColorIds.primaryText));
        tv.setTypeface(FontLoader.getRegularFont(context));

        return tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(context);

        tv.setGravity(Gravity.CENTER_VERTICAL);
        // getDimension returns a float in pixels and the cast truncates it, so a value of 12.75
        // pixels becomes 12.
        tv.setPadding((int)context.getResources().getDimension(DimenIds.listItemPadding),(int)context.getResources().getDimension(DimenIds.listItemPadding),(int)context.getResources().getDimension(DimenIds.listItemPadding),(int)context.getResources().getDimension(DimenIds.listItemPadding));

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.listItemTextSize));
        // The zeros mean no drawable on the left, top and bottom, leaving only the arrow after the
        // text.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.dropdownArrow, 0);

        tv.setBackground(context.getResources().getDrawable(DrawableIds.spinnerBackground));

        //Set Text
        if(items.get(position) instanceof String) {
            tv.setText((String)items.get(position));
            tv.setContentDescription((String)items.get(position));
        }
        else {
            tv.setText(items.get(position).toString());
            tv.setContentDescription(items.get(position).toString());
        }

        tv.setTextColor(Utility.getColorCompat(context, ColorIds.primaryText));
        tv.setTypeface(FontLoader.getRegularFont(context));

        return tv;
    }
}
