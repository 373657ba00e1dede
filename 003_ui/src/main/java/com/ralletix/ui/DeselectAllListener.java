/*
 * Unticks every check box on the remembered-decisions page for Deselect all, so each option is
 * saved as "prompt" on OK.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeselectAllListener extends SelectionAdapter {

  private RememberedDecisionsPreferencePage page;

  DeselectAllListener(RememberedDecisionsPreferencePage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {

    this.page.setAllToggles(false);

  }
}
