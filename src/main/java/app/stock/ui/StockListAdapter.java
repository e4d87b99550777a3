package app.stock.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stock.model.StockCategory;

import app.contractor.AirshipController;

import app.contractor.web.FontLoader;

import app.locator.ServiceLocator;

import callbacks.ActionCallback;
import subjects.Subject2;

import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for StockCategory menu rows with a name, an icon and a count badge. Row taps are
 * published on clickSubject for the owner to handle.
 */
public class StockListAdapter extends ArrayAdapter<StockCategory> {
    public int layoutResId;
    public Context context;
    public ArrayList<StockCategory> items;
    public Subject2<Object> clickSubject;

    public StockListAdapter(Context context, int layoutResourceId, ArrayList<StockCategory> items) {
        super(context, layoutResourceId, items);

        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        clickSubject = Subject2.create();
    }

    /**
     * Same as the constructor above for a list of a StockCategory subtype (such as the tools grid's
     * tiles); the adapter keeps its own copy of the list.
     */
    public StockListAdapter(Context context, int layoutResourceId, List<? extends StockCategory> items) {
        this(context, layoutResourceId, new ArrayList<StockCategory>(items));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // Get the inflater used for inflating layouts.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();

            holder.rowLayout = (LinearLayout) convertView.findViewById(ViewIds.menuRowLayout);

            holder.nameView = (TextView) convertView.findViewById(ViewIds.menuRowName);
            holder.nameView.setTypeface(FontLoader.getRegularFont(context));

            holder.iconView = (ImageView) convertView.findViewById(ViewIds.menuRowIcon);
            holder.countView = (TextView) convertView.findViewById(ViewIds.rowBadge);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StockCategory stockCategory = items.get(position);

        // The row, name and icon each get their own accessibility text built from the description.
        String accessibilityLabel = stockCategory.description;
        String accessibilityCont = context.getString(StringIds.rowNameDescription, stockCategory.description);
        String iconLabel = context.getString(StringIds.rowIconDescription, stockCategory.description);

        holder.rowLayout.setContentDescription(accessibilityLabel);

        holder.nameView.setText(stockCategory.name);
        holder.nameView.setContentDescription(accessibilityCont);

        // The icon bitmap is decoded again on every bind.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), stockCategory.iconRes);
        holder.iconView.setImageBitmap(bm);
        holder.iconView.setContentDescription(iconLabel);

        // The unread category is matched by name against a localised string, ignoring case. Its
        // badge shows the unread count only when it is above 0.
        if (stockCategory.name.equalsIgnoreCase(context.getString(StringIds.unreadCountCategory))) {
            int currentCount = ServiceLocator.get(AirshipController.class).getUnreadCount();

            holder.countView.setText(String.valueOf(currentCount));
            holder.countView.setVisibility((currentCount > 0) ? View.VISIBLE : View.GONE);

            final ViewHolder finalHolder = holder;
            // A new subscription is made every time this row is bound. Updates change only the
            // badge text, not its visibility.
            ServiceLocator.get(AirshipController.class).unreadCountSubject.subscribe(new ActionCallback<Object>() {
                @Override
                public void call(Object count) {
                    // The emitted value must be an Integer. Null or any other type throws here.
                    int badgeCount = (int) count;
                    finalHolder.countView.setText(String.valueOf(badgeCount));
                }
            });
        } else {
            holder.countView.setVisibility(View.GONE);

            if (stockCategory.showCount) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(String.valueOf(stockCategory.count));
                // This overrides the VISIBLE set above, so a count of 0 or less hides the badge
                // even when showCount is set.
                holder.countView.setVisibility((stockCategory.count > 0) ? View.VISIBLE : View.GONE);
            }
        }

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is read from items at tap time using the position captured at bind.
                clickSubject.onNext(items.get(position));
            }
        });

        return convertView;
    }

    static class ViewHolder {
        LinearLayout rowLayout;
        TextView nameView;
        ImageView iconView;
        TextView countView;
    }
}
