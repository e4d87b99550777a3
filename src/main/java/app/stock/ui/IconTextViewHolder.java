/*
 * Binds a clickable row with an icon, a title and a subtitle. Both constructors find the same
 * views, set the regular font and the row click listener, and then bind either plain values or
 * values with accessibility content descriptions.
 */
package app.stock.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contractor.web.FontLoader;

import app.res.ViewIds;

public class IconTextViewHolder extends RecyclerView.ViewHolder {
  private TextView titleText;
  private TextView subtitleText;
  private ImageView iconView;
  private LinearLayout rowContainer;

  public IconTextViewHolder(View itemView, Context context, int icon, String subtitle,
      String title, View.OnClickListener clickListener) {

    super(itemView);

    this.titleText = itemView.findViewById(ViewIds.rowTitle);
    titleText.setTypeface(FontLoader.getRegularFont(context));
    this.subtitleText = itemView.findViewById(ViewIds.rowSubtitle);
    subtitleText.setTypeface(FontLoader.getRegularFont(context));
    this.iconView = itemView.findViewById(ViewIds.rowIcon);

    this.rowContainer = itemView.findViewById(ViewIds.rowContainer);
    // The click listener goes on the row container rather than on the whole itemView.
    this.rowContainer.setOnClickListener(clickListener);

    bindSimple(icon, subtitle, title);
  }

  /**
   * Can be called again to rebind a recycled row; it does not clear content descriptions set
   * earlier by bindDetailed.
   */
  public void bindSimple(final int icon, final String subtitle, final String title) {
    titleText.setText(title);
    subtitleText.setText(subtitle);
    iconView.setImageResource(icon);
  }

  /**
   * Sets each view's content description next to its visible value, so screen readers can announce
   * text that differs from what is displayed.
   */
  public void bindDetailed(Context context, final int icon, final String subtitleDescription,
      final String titleDescription, final String iconDescription, final String subtitle, final String title) {

    titleText.setText(title);
    titleText.setContentDescription(titleDescription);

    subtitleText.setText(subtitle);
    subtitleText.setContentDescription(subtitleDescription);

    iconView.setImageResource(icon);
    iconView.setContentDescription(iconDescription);
  }

  /**
   * Same setup as the first constructor, but it takes three description arguments and binds
   * through bindDetailed.
   */
  public IconTextViewHolder(View itemView, Context context, int icon, String subtitleDescription,
      String titleDescription, String iconDescription, String subtitle, String title,
      View.OnClickListener clickListener) {

    super(itemView);

    this.titleText = itemView.findViewById(ViewIds.rowTitle);
    titleText.setTypeface(FontLoader.getRegularFont(context));
    this.subtitleText = itemView.findViewById(ViewIds.rowSubtitle);
    subtitleText.setTypeface(FontLoader.getRegularFont(context));
    this.iconView = itemView.findViewById(ViewIds.rowIcon);

    this.rowContainer = itemView.findViewById(ViewIds.rowContainer);
    this.rowContainer.setOnClickListener(clickListener);

    bindDetailed(context, icon, subtitleDescription, titleDescription, iconDescription, subtitle, title);
  }
}
