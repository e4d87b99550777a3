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

/**
 * Grid adapter for StockCategory cells with a name, an icon and a count badge. Taps are published
 * on clickSubject. Unlike StockListAdapter, it sets no content descriptions.
 */
public class StockItemAdapter extends ArrayAdapter<StockCategory> {
    public int layoutResId;
    public Context context;
    public ArrayList<StockCategory> items;
    public Subject2<Object> clickSubject;

    public StockItemAdapter(Context context, int layoutResourceId, ArrayList<StockCategory> items) {
        super(context, layoutResourceId, items);

        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        clickSubject = Subject2.create();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // Get the inflater used for inflating layouts.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();

            holder.rowLayout = (LinearLayout) convertView.findViewById(ViewIds.gridRowLayout);

            holder.nameView = (TextView) convertView.findViewById(ViewIds.gridRowName);
            holder.nameView.setTypeface(FontLoader.getRegularFont(context));

            holder.iconView = (ImageView) convertView.findViewById(ViewIds.gridRowIcon);
            holder.countView = (TextView) convertView.findViewById(ViewIds.rowBadge);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StockCategory stockCategory = items.get(position);
        holder.nameView.setText(stockCategory.name);

        // The icon bitmap is decoded again on every bind.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), stockCategory.iconRes);
        holder.iconView.setImageBitmap(bm);

        // The unread category is matched by name against a localised string, ignoring case. Its
        // badge shows the unread count only when it is above 0.
        if (stockCategory.name.equalsIgnoreCase(context.getString(StringIds.unreadCountCategory))) {
            int currentCount = ServiceLocator.get(AirshipController.class).getUnreadCount();

            holder.countView.setText(String.valueOf(currentCount));
            holder.countView.setVisibility((currentCount > 0) ? View.VISIBLE : View.GONE);

            final ViewHolder finalHolder = holder;
            // A new subscription is made every time this cell is bound. Updates change only the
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
