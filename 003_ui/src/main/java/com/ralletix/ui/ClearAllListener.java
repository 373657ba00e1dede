/*
 * Resets every combo on the remembered-decisions page to Prompt when Clear all is pressed; nothing
 * is stored until the page's OK.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearAllListener extends SelectionAdapter {

  private RememberedDecisionsPreferencePage page;

  ClearAllListener(RememberedDecisionsPreferencePage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {

    this.page.setAllCombos(RememberDecision.PROMPT);

  }

}
