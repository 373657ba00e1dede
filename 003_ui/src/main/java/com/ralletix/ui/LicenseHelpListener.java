/*
 * Opens the help topic for the current license error when its link is clicked; the id comes from
 * the page, which updateLicenseStatus sets or clears.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import com.ralletix.core.Strings;

/** Handles help link. */
class LicenseHelpListener extends SelectionAdapter {
  
  private LicensePreferencePage page;
  
  LicenseHelpListener(LicensePreferencePage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (Strings.isNotEmpty(page.helpContextId)) {
      HelpDisplay.displayHelp2(page.helpContextId);
    }
  }
}
