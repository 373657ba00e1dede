/*
 * Handles the restart link on the license page: it clears any earlier error, asks the workbench to
 * restart, and shows an error if the restart does not go ahead.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.PlatformUI;

/** Handles restart request. */
class RestartListener extends SelectionAdapter {
  
  private LicensePreferencePage page;

  RestartListener(LicensePreferencePage page) {
    this.page = page;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    page.setErrorMessage(null);
    if (!PlatformUI.getWorkbench().restart()) {
      page.setErrorMessage("Restart request failed");
    }
  }
}
