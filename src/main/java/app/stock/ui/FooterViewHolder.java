/*
 * Holds the footer row: it applies the regular font to a label and two buttons, and wires both
 * buttons so that a tap opens the account screen through NavigationHelper.openAccount with the
 * hosting activity.
 */
package app.stock.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.repository.RelayState;

import app.locator.ServiceLocator;

import app.contractor.web.FontLoader;
import app.contractor.web.NavigationHelper;

import resources.ViewIds;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    private TextView labelView;
    private Button firstButton;
    private Button secondButton;

    public FooterViewHolder(View root, Activity activity) {
        super(root);

        RelayState relayState = ServiceLocator.get(RelayState.class);

        labelView = root.findViewById(ViewIds.footerLabel);
        labelView.setTypeface(FontLoader.getRegularFont(activity));

        firstButton = root.findViewById(ViewIds.footerFirstButton);
        firstButton.setTypeface(FontLoader.getRegularFont(activity));
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.openAccount(activity);
            }
        });


        // The second button gets the same font and the same account action as the first, so both
        // buttons lead to the same screen.
        secondButton  =root.findViewById(ViewIds.footerSecondButton);
        secondButton.setTypeface(FontLoader.getRegularFont(activity));
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.openAccount(activity);
            }
        });
    }
}
