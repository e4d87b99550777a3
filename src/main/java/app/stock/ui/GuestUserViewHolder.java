/*
 * Sets up the guest card in its constructor alone: it finds the title, the subtitle and both
 * buttons and applies the fonts. Each button gets the same listener, which opens the account
 * screen through NavigationHelper.
 */
package app.stock.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;

import app.contractor.web.FontLoader;
import app.contractor.web.NavigationHelper;

/**
 * Card shown to guests on the home page, inviting them to sign in or create an account; both
 * buttons open the account screen.
 */
public class GuestUserViewHolder extends RecyclerView.ViewHolder {

    public GuestUserViewHolder(View itemView, final Activity activity) {
        super(itemView);
        TextView title = itemView.findViewById(R.id.guest_card_title);
        TextView subtitle = itemView.findViewById(R.id.guest_card_subtitle);
        Button signInButton = itemView.findViewById(R.id.guest_card_sign_in);
        Button registerButton = itemView.findViewById(R.id.guest_card_register);
        // The title uses the bold font and the subtitle and both buttons use the regular font.
        // Fonts are set once because the holder has no bind step.
        title.setTypeface(FontLoader.getBoldFont(activity));
        subtitle.setTypeface(FontLoader.getRegularFont(activity));
        signInButton.setTypeface(FontLoader.getRegularFont(activity));
        registerButton.setTypeface(FontLoader.getRegularFont(activity));

        // Sign in and register share one listener, so both go to the same account screen; that
        // screen decides which flow follows.
        View.OnClickListener openAccount = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.openAccount(activity);
            }
        };
        signInButton.setOnClickListener(openAccount);
        registerButton.setOnClickListener(openAccount);
    }
}
