// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.messagecenter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The list of message center messages, newest first; unread titles are bold. The list follows the
 * inbox while the view exists.
 */
public class MessageListFragment extends Fragment {

    /**
     * Told once the fragment's list view exists (the SDK's list-view-ready callback under its
     * shortened name).
     */
    public interface f_2 {
        void a(@NonNull AbsListView listView);
    }

    private final List<f_2> pendingCallbacks = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    private final d_2 inboxListener = this::refresh;
    private ListView listView;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        listView = new ListView(context);
        TextView empty = new TextView(context);
        empty.setText("No messages");
        empty.setGravity(Gravity.CENTER);
        root.addView(listView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(empty, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.urbanairship.messagecenter.f_2.w().r().e(inboxListener);
        refresh();
        List<f_2> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (f_2 callback : callbacks) {
            callback.a(listView);
        }
    }

    /**
     * The list fetches the inbox again each time it is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        com.urbanairship.messagecenter.f_2.w().r().fetchMessages();
    }

    @Override
    public void onDestroyView() {
        com.urbanairship.messagecenter.f_2.w().r().removeListener(inboxListener);
        listView = null;
        super.onDestroyView();
    }

    /**
     * Hands the list view to the callback: at once when it exists, otherwise once it is made.
     */
    public void S(@NonNull f_2 callback) {
        if (listView != null) {
            callback.a(listView);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    /**
     * The message shown at the position, or null when there is none.
     */
    @Nullable
    public e_2 U(int position) {
        return position >= 0 && position < adapter.getCount() ? adapter.getItem(position) : null;
    }

    /**
     * The list view, or null while the fragment has no view.
     */
    @Nullable
    public AbsListView getAbsListView() {
        return listView;
    }

    private void refresh() {
        adapter.setMessages(com.urbanairship.messagecenter.f_2.w().r().getMessages());
    }

    private static final class MessageAdapter extends BaseAdapter {

        private List<e_2> messages = new ArrayList<>();

        void setMessages(List<e_2> messages) {
            this.messages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public e_2 getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).l().hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
            if (row == null) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding / 2, padding, padding / 2);
                row.addView(new TextView(context));
                row.addView(new TextView(context));
            }
            e_2 message = messages.get(position);
            TextView title = (TextView) row.getChildAt(0);
            TextView sent = (TextView) row.getChildAt(1);
            title.setText(message.getTitle());
            title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
            sent.setText(DateFormat.getDateFormat(context).format(new Date(message.getSentDate())));
            return row;
        }
    }
}
