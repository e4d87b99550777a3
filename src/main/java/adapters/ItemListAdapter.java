/*
 * Maps each NotificationEntry to one of three row kinds by its target. getItemViewType picks the
 * kind, onCreateViewHolder inflates that kind's layout, and onBindViewHolder binds the option, the
 * type or the header title according to the holder's class. Rows hold the objects inside the list
 * rather than copies, so a toggled switch is seen by whoever owns the list. Type rows keep
 * subscriptions, which onViewRecycled disposes of before the holder is reused. The typeface is
 * loaded once and shared by all holders.
 */
package adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.es.CEdev.adapters.cards.NotificationViewHolder;
import com.selveno.domain.models.notification.NotificationOption;

import java.util.ArrayList;
import java.util.List;

import app.api.models.NotificationEntry;
import app.contractor.web.FontLoader;
import targets.ItemType;

/**
 * The order-notification settings list: section headers, one switch per delivery option and one
 * editable row per notification type. Edits are written straight into the bound option and type
 * objects, which the settings screen then saves.
 */
public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; they only
     * need to differ from each other.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_OPTION = 1;
    private static final int VIEW_TYPE = 2;

    private final Activity activity;
    private final List<NotificationEntry> items;
    private final Typeface typeface;

    public ItemListAdapter(Activity activity, List<NotificationEntry> items) {
        this.activity = activity;
        // A null list becomes empty. Otherwise the caller's list is used as given, so changes to
        // it need a notify call to show.
        this.items = items == null ? new ArrayList<NotificationEntry>() : items;
        this.typeface = FontLoader.getRegularFont(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Any other target, null included, yields a header row.
        ItemType target = items.get(position).getTarget();
        if (target == ItemType.ORDER_NOTIFICATION_OPTION) {
            return VIEW_OPTION;
        } else if (target == ItemType.ORDER_NOTIFICATION_TYPE) {
            return VIEW_TYPE;
        }
        return VIEW_HEADER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_OPTION) {
            return new OptionHolder(inflater.inflate(R.layout.item_notification_option, parent, false));
        } else if (viewType == VIEW_TYPE) {
            return new NotificationViewHolder(activity,
                    inflater.inflate(R.layout.notification_layout, parent, false), typeface, true);
        }
        return new HeaderHolder(inflater.inflate(R.layout.item_notification_header, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NotificationEntry entry = items.get(position);
        // The holder's class follows from the view type chosen for the same position, so each
        // branch gets the matching part of the entry.
        if (holder instanceof OptionHolder) {
            ((OptionHolder) holder).bind(entry.getOption());
        } else if (holder instanceof NotificationViewHolder) {
            ((NotificationViewHolder) holder).bind(entry.getType());
        } else if (holder instanceof HeaderHolder) {
            // A header's title is a string resource id; a null id shows empty text instead of
            // reaching getString.
            Integer titleId = entry.getId();
            ((HeaderHolder) holder).title.setText(titleId == null ? "" : activity.getString(titleId));
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Drops the edit subscriptions of the row's previous type.
        if (holder instanceof NotificationViewHolder) {
            ((NotificationViewHolder) holder).disposables.dispose();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A section title. */
    class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notification_header_text);
            title.setTypeface(typeface);
        }
    }

    /** A delivery option (e.g. e-mail or text message) switched on or off. */
    class OptionHolder extends RecyclerView.ViewHolder {
        final SwitchCompat optionSwitch;

        OptionHolder(View view) {
            super(view);
            optionSwitch = view.findViewById(R.id.notification_option_switch);
            optionSwitch.setTypeface(typeface);
        }

        void bind(final NotificationOption option) {
            // The listener is removed before setChecked. Otherwise the recycled switch's old
            // listener would write the new state into the option the row showed before: moving
            // from an enabled option to a disabled one would set the first option's enabled to
            // false.
            optionSwitch.setOnCheckedChangeListener(null);
            optionSwitch.setText(option.name);
            optionSwitch.setChecked(option.enabled);
            optionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    option.enabled = isChecked;
                }
            });
        }
    }
}
