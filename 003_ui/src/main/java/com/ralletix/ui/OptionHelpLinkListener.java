/*
 * Opens help for the option whose Help link was clicked, using that option's help context id; one
 * listener is created per link.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionHelpLinkListener extends SelectionAdapter {

  private final HelpableOption decision;
  private RememberedDecisionsPreferencePage page;

  OptionHelpLinkListener(RememberedDecisionsPreferencePage page, HelpableOption decision) {
    this.decision = decision;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    HelpDisplay.displayHelp2(this.decision.getHelpContextId());
  }

}
