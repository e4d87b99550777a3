/*
 * Binds a prompt card where a tap on the whole item or on its button pushes Boolean.TRUE into the
 * given Subject2, so the owner handles both the same way.
 */
package app.stock.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contractor.web.FontLoader;

import app.res.ViewIds;

import subjects.Subject2;

public class PromptViewHolder extends RecyclerView.ViewHolder {
  private TextView titleText;
  private TextView subtitleText;
  private Button actionButton;

  public PromptViewHolder(View itemView, Context context, final Subject2 promptClickSubject) {
    super(itemView);
    this.titleText = itemView.findViewById(ViewIds.promptTitle);
    titleText.setTypeface(FontLoader.getRegularFont(context));
    this.subtitleText = itemView.findViewById(ViewIds.promptSubtitle);
    subtitleText.setTypeface(FontLoader.getRegularFont(context));
    this.actionButton = itemView.findViewById(ViewIds.promptButton);
    actionButton.setTypeface(FontLoader.getRegularFont(context));
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        promptClickSubject.onNext(Boolean.TRUE);
      }
    });
    // The button needs its own listener because a clickable button consumes its taps, which would
    // then never reach the itemView listener.
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        promptClickSubject.onNext(Boolean.TRUE);
      }
    });
  }
}
