/*
 * Runnable that scrolls the toggle's scroll view to its bottom when it runs.
 */
package app.contractor.web;

import android.view.View;

class ScrollRunnable implements Runnable {
  final ToggleClickListener toggle;

  ScrollRunnable(ToggleClickListener toggle) {
    this.toggle = toggle;
  }

  @Override
  public void run() {
    toggle.scrollView.fullScroll(View.FOCUS_DOWN);
  }
}
