package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for the Show Details button.
 */
class DetailsToggleListener extends SelectionAdapter {
  private StatusDetailsPanel panel;

  /**
   * {@link StatusDetailsPanel} instance.
   *
   * @param panel {@link StatusDetailsPanel} instance.
   */
  DetailsToggleListener(StatusDetailsPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Toggles the shared flag and rebuilds the details, bypassing the early return in
    // setDetailsShown.
    panel.detailsShown = !panel.detailsShown;
    panel.updateDetails();
  }
}
