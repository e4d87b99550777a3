/*
 * Binds a static call-to-action card: its title, subtitle and button get the regular font, and the
 * button opens the account screen through NavigationHelper.
 */
package app.stock.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contractor.web.FontLoader;
import app.contractor.web.NavigationHelper;

import app.res.ViewIds;

public class ButtonViewHolder extends RecyclerView.ViewHolder {
  private TextView titleText;
  private TextView subtitleText;
  private Button actionButton;

  public ButtonViewHolder(View itemView, final Activity activity) {
    super(itemView);
    this.titleText = itemView.findViewById(ViewIds.buttonCardTitle);
    titleText.setTypeface(FontLoader.getRegularFont(activity));
    this.subtitleText = itemView.findViewById(ViewIds.buttonCardSubtitle);
    subtitleText.setTypeface(FontLoader.getRegularFont(activity));
    this.actionButton = itemView.findViewById(ViewIds.buttonCardAction);
    actionButton.setTypeface(FontLoader.getRegularFont(activity));

    // The activity is captured as final for this listener; nothing in this holder sets the card's
    // text.
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NavigationHelper.openAccount(activity);
      }
    });
  }
}
