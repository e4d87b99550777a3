/*
 * Click handler that expands or collapses a form section, switching its title text and icon to
 * match. On expand it posts a ScrollRunnable so the scroll view moves to the bottom after the new
 * content is laid out.
 */
package app.contractor.web;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import resources.DrawableIds;
import resources.StringIds;

class ToggleClickListener implements View.OnClickListener {
  final LinearLayout body;
  final TextView title;
  final ImageView icon;
  final ScrollView scrollView;

  ToggleClickListener(FormViewFactory factory, LinearLayout body, TextView title, ImageView icon, ScrollView scrollView) {
    this.body = body;
    this.title = title;
    this.icon = icon;
    this.scrollView = scrollView;
  }

  @Override
  public void onClick(View v) {

    // Visibility is the only state: GONE means collapsed, and INVISIBLE or VISIBLE both count as
    // expanded.
    if (body.getVisibility() == View.GONE) {
      title.setText(StringIds.section_hide);
      icon.setImageResource(DrawableIds.ic_collapse);
      body.setVisibility(View.VISIBLE);
      if (scrollView != null) {
        // Posting delays the scroll until after layout, so it can reach the newly shown body; the
        // scroll view may be null, and then no scrolling happens.
        scrollView.post(new ScrollRunnable(this));
      }
    } else {
      title.setText(StringIds.section_show);
      icon.setImageResource(DrawableIds.ic_expand);
      body.setVisibility(View.GONE);
    }
  }
}
