/*
 * Inflates the congratulations layout, gives its title the bold font and its message the regular
 * font, and wires two buttons. Both buttons dismiss the dialog with state loss allowed; the prizes
 * button first starts the giveaway activity on its prizes page.
 */
package com.es.CEdev.coreFragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.es.CEdev.R;
import com.selveno.presentation.activity.DailyGiveawayActivity;

import app.contractor.web.FontLoader;

/**
 * Full-screen congratulations shown on the home page when the user has won the daily giveaway,
 * with a button to see the prizes. It is added over the activity's content.
 */
public class DailyGiveawayCongratulationsDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_giveaway_congratulations, container, false);
        // Touches must not reach the page underneath.
        view.setClickable(true);
        TextView title = view.findViewById(R.id.giveaway_congrats_title);
        TextView message = view.findViewById(R.id.giveaway_congrats_message);
        title.setTypeface(FontLoader.getBoldFont(inflater.getContext()));
        message.setTypeface(FontLoader.getRegularFont(inflater.getContext()));

        Button prizesButton = view.findViewById(R.id.giveaway_congrats_prizes);
        prizesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireContext throws if the fragment is no longer attached, so the intent is
                // built while the dialog is still showing. The "currentFragment" extra names the
                // page the giveaway activity is asked to open.
                Intent intent = new Intent(requireContext(), DailyGiveawayActivity.class);
                intent.putExtra("currentFragment", "dg_prizes");
                startActivity(intent);
                // dismissAllowingStateLoss still removes the dialog if the host's state has
                // already been saved, which can happen once the new activity covers this one;
                // plain dismiss would throw in that case.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.giveaway_congrats_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only removes the dialog, and nothing is reported back to the page
                // beneath.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
