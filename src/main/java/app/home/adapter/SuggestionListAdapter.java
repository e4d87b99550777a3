/*
 * Backs a list of suggestion strings and draws each one as a row with a label, an icon and two
 * tappable halves. Taps are not acted on here. They are published on two Subject2 fields that the
 * list's owner subscribes to: textSelected carries the label text with a flag, and itemSelected
 * carries the raw string. setItems replaces the contents in place and refreshes the list.
 */
package app.home.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.contractor.web.FontLoader;

import java.util.ArrayList;

import res.LayoutIds;
import res.ViewIds;
import subjects.Subject2;

public class SuggestionListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this initial list with the caller's own list object, so later
     * setItems calls clear and refill that caller-held list.
     */
    private ArrayList<String> items = new ArrayList<String>();
    public Subject2<Pair<CharSequence, Boolean>> textSelected;
    public Subject2<Object> itemSelected;

    public SuggestionListAdapter(Context mainActivityValue, ArrayList<String> itemsValue) {
        context = mainActivityValue;
        items = itemsValue;
        textSelected = Subject2.create();
        textSelected = Subject2.create();
        itemSelected = Subject2.create();

    }

    /**
     * The list passed in is copied before the held list is cleared, so passing the held list
     * itself keeps its contents.
     */
    public void setItems(ArrayList<String> items) {
        ArrayList<String> newItems = new ArrayList<String>(items);
        this.items.clear();
        this.items.addAll(newItems);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id stays meaningful only until the list changes.
        return position;
    }

    /**
     * Filled and used within a single getView call; it is never stored on the row with setTag.
     */
    class SuggestionViewHolder {
        TextView label;
        ImageView icon;
        RelativeLayout leftRow;
        RelativeLayout rightRow;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row and attaches new listeners.
        SuggestionViewHolder holder = new SuggestionViewHolder();
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = mInflater.inflate(LayoutIds.suggestionRow, null);
        holder.label = rowView.findViewById(ViewIds.suggestionLabel);
        holder.icon = rowView.findViewById(ViewIds.suggestionIcon);
        holder.label.setText(items.get(position));
        holder.label.setTypeface(FontLoader.getRegularFont(context));
        holder.leftRow = rowView.findViewById(ViewIds.suggestionLeftRow);
        holder.rightRow = rowView.findViewById(ViewIds.suggestionRightRow);
        //attach onclick listeners
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSelected.onNext(new Pair<CharSequence, Boolean>(holder.label.getText(), false));
            }
        });

        holder.leftRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSelected.onNext(new Pair<CharSequence, Boolean>(holder.label.getText(), true));
            }
        });
        holder.rightRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two listeners, this one reads the list when tapped, so after
                // setItems it sends whatever string now sits at this position.
                itemSelected.onNext(items.get(position));
            }
        });

        return rowView;
    }
}
