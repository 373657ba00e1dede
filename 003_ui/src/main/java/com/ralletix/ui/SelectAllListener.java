/*
 * Ticks every check box on the remembered-decisions page when Select all is pressed; the store is
 * written only on OK.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectAllListener extends SelectionAdapter {

  private RememberedDecisionsPreferencePage page;

  SelectAllListener(RememberedDecisionsPreferencePage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    this.page.setAllToggles(true);

  }

}
