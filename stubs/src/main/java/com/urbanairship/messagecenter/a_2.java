// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.messagecenter;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-choice mode of the message list (the SDK's default multi-choice listener under its
 * shortened name): the checked messages can be marked read or deleted.
 */
public class a_2 implements AbsListView.MultiChoiceModeListener {

    private static final int MARK_READ = 1;
    private static final int DELETE = 2;

    private final MessageListFragment listFragment;

    public a_2(@NonNull MessageListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        AbsListView listView = listFragment.getAbsListView();
        int count = listView != null ? listView.getCheckedItemCount() : 0;
        mode.setTitle(count + " selected");
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(Menu.NONE, MARK_READ, 0, "Mark read");
        menu.add(Menu.NONE, DELETE, 1, "Delete");
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // This stub returns false and leaves the menu as it was created, so both items always
        // show. Airship's listener instead shows the mark-read item only when a checked message is
        // unread.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != MARK_READ && item.getItemId() != DELETE) {
            return false;
        }
        List<String> ids = checkedMessageIds();
        Inbox inbox = f_2.w().r();
        if (item.getItemId() == MARK_READ) {
            inbox.markMessagesRead(ids);
        } else {
            inbox.deleteMessages(ids);
        }
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    private List<String> checkedMessageIds() {
        List<String> ids = new ArrayList<>();
        AbsListView listView = listFragment.getAbsListView();
        if (listView == null) {
            return ids;
        }
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                e_2 message = listFragment.U(checked.keyAt(i));
                if (message != null) {
                    ids.add(message.l());
                }
            }
        }
        return ids;
    }
}
