/*
 * Replaces the message list setup of MessageCenterFragment: list items open through R with the
 * clicked message's l() value and log an analytics event, and the list gets a multi-choice
 * listener. Choice mode 3 matches AbsListView.CHOICE_MODE_MULTIPLE_MODAL, and the list's own view
 * state saving is turned off.
 */
package com.selveno.presentation.coreFragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.urbanairship.messagecenter.MessageCenterFragment;
import com.urbanairship.messagecenter.MessageListFragment;
import com.urbanairship.messagecenter.e_2;

import analytics.Analytics;

public class CustomMessageCenterFragment extends MessageCenterFragment {
    @Override
    protected void L(@NonNull MessageListFragment listFragment) {
        listFragment.S(new MessageListFragment.f_2() {
            @Override
            public void a(@NonNull AbsListView listView) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        e_2 message = listFragment.U(position);
                        // A null from U for this position is skipped, so no event is tracked.
                        if (message != null) {
                            CustomMessageCenterFragment.this.R(message.l());
                            Analytics.track("Message Details");
                        }
                    }
                });
                listView.setMultiChoiceModeListener(new com.urbanairship.messagecenter.a_2(listFragment));
                // Multiple-modal selection is what lets the listener set above run its action mode
                // on long press.
                listView.setChoiceMode(3);
                listView.setSaveEnabled(false);
            }
        });
    }
}
