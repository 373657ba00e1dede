/*
 * Forwards a click on the license page's install button to the page's chooseLicenseFile, which
 * handles file selection and install.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Handles Install licence file button. */
class InstallLicenseListener extends SelectionAdapter {
  
  private LicensePreferencePage page;

  InstallLicenseListener(LicensePreferencePage page) {
    this.page = page;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    this.page.chooseLicenseFile();
  }
}
