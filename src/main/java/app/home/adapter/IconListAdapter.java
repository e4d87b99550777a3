/*
 * Renders a list of arbitrary objects as rows for a spinner-style widget, with the item at
 * position 0 highlighted. getView inflates the closed-state row from a layout and shows a pin icon
 * and accent color only for the first item. getDropDownView builds a plain TextView in code for
 * each open-list entry. Both paths turn an item into text the same way, and neither reuses
 * convertView, so every call creates a new view.
 */
package app.home.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import res.ColorIds;
import res.DimenIds;
import res.LayoutIds;
import res.ViewIds;
import app.contractor.web.FontLoader;
import app.contractor.web.Utility;

/**
 * This implements a custom adapter that takes a list of strings and converts them into text
 * boxes for the spinner. This is for rendering the list.
 */
public class IconListAdapter extends BaseAdapter {

    private List<Object> items = new ArrayList<Object>();
    private final Context context;

    /**
     * Keeps the caller's list itself rather than a copy, so the caller's edits are what getCount
     * and getItem see.
     */
    public IconListAdapter(Context context, List<Object> items) {
        this.items = items;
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

        // Padding values are raw pixels, while the one-argument setTextSize uses scaled sp units.
        tv.setPadding(64, 56, 16, 56);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        //Set text
        if(items.get(position) instanceof String) {
            tv.setText((String)items.get(position));
        }
        else {
            // A null item throws a NullPointerException here; otherwise both branches give the
            // same text, since String.toString returns the string itself.
            tv.setText(items.get(position).toString());
        }

        tv.setBackgroundColor(Utility.getColorCompat(context, ColorIds.background));
        tv.setTextColor((position == 0) ? Utility.getColorCompat(context, ColorIds.accentText) : Utility.getColorCompat(context, ColorIds.primaryText));
        tv.setTypeface(FontLoader.getRegularFont(context));

        return tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a fresh row on every call; passing parent with attachToRoot false applies its
        // layout params without adding the row to it.
        View rowView = inflater.inflate(LayoutIds.iconListRow, parent, false);

        TextView tvMain = (TextView) rowView.findViewById(ViewIds.iconListText);
        ImageView ivPin = (ImageView) rowView.findViewById(ViewIds.iconListPin);

        tvMain.setGravity(Gravity.CENTER_VERTICAL);
        if(position == 0) {
            ivPin.setVisibility(View.VISIBLE);
        }
        else {
            ivPin.setVisibility(View.GONE);
        }
        // getDimension already returns pixels for the device density, so applying the size as PX
        // avoids scaling it twice.
        tvMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.listItemTextSize));

        //Set text
        if(items.get(position) instanceof String) {
            tvMain.setText((String)items.get(position));
        }
        else {
            tvMain.setText(items.get(position).toString());
        }

        tvMain.setTextColor((position == 0) ? Utility.getColorCompat(context, ColorIds.accentText) : Utility.getColorCompat(context, ColorIds.primaryText));
        tvMain.setTypeface(FontLoader.getRegularFont(context));

        return rowView;
    }

}
