/*
 * Re-lays out the license page's main panel whenever the Details section is expanded or collapsed,
 * so the panel's other children move to fit the section's new height.
 */
package com.ralletix.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;

/** Handles Details section expansion. */
class ExpansionRelayoutListener extends ExpansionAdapter {
  
  private final Composite panel;
  private LicensePreferencePage page;

  ExpansionRelayoutListener(LicensePreferencePage page, Composite panel) {
    this.page = page;
    this.panel = panel;
  }
  
  @Override
  public void expansionStateChanged(ExpansionEvent e) {
    panel.layout();
  }
}
