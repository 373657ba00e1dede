/*
 * Opens the workbench help for a fixed router message's help context id whenever the listened-to
 * link or button is selected; the message is set once at construction.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.PlatformUI;

import com.ralletix.core.RouterMessage;

class HelpLinkSelectionListener extends SelectionAdapter {
  private final RouterMessage helpContext;
  private RouterDetailsSection owner;
  
  HelpLinkSelectionListener( RouterDetailsSection owner,
                             RouterMessage helpContext ) {
    this.helpContext = helpContext;
  }

  @Override
  public void widgetSelected(SelectionEvent ev) {
    PlatformUI.getWorkbench().getHelpSystem().
      displayHelp( helpContext.getHelpContextId() );
  }
}
