// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.messagecenter;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Collections;

/**
 * The message center screen: shows the message list and opens a tapped message.
 */
public class MessageCenterFragment extends Fragment {

    private static final String LIST_TAG = "message_center_list";
    /** Id of the list's container; outside the range aapt gives to resource ids. */
    private static final int CONTAINER_ID = 0x00ff0a01;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(CONTAINER_ID);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MessageListFragment listFragment =
                (MessageListFragment) getChildFragmentManager().findFragmentByTag(LIST_TAG);
        if (listFragment == null) {
            listFragment = new MessageListFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(CONTAINER_ID, listFragment, LIST_TAG)
                    .commitNow();
        }
        L(listFragment);
    }

    /**
     * Sets up the message list; by default a tapped message is opened with {@link #R(String)}.
     */
    protected void L(@NonNull final MessageListFragment listFragment) {
        listFragment.S(listView -> listView.setOnItemClickListener((parent, row, position, id) -> {
            e_2 message = listFragment.U(position);
            if (message != null) {
                R(message.l());
            }
        }));
    }

    /**
     * Opens the message with the id and marks it read; an unknown id does nothing.
     */
    protected void R(@Nullable String messageId) {
        Inbox inbox = f_2.w().r();
        e_2 message = inbox.getMessage(messageId);
        if (message == null || getContext() == null) {
            return;
        }
        inbox.markMessagesRead(Collections.singleton(message.l()));
        new AlertDialog.Builder(getContext())
                .setTitle(message.getTitle())
                .setMessage(message.getBody())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
