/*
 * Reacts to the Error Log link on the license page: it shows the log view on the active workbench
 * page and then closes the preferences dialog's shell. If the view cannot be created, the dialog
 * stays open, and the formatted failure is shown as a page error and logged.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;

/** Handles link to error log view. */
class ErrorLogLinkListener extends SelectionAdapter {
  
  private LicensePreferencePage page;

  ErrorLogLinkListener(LicensePreferencePage page) {
    this.page = page;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    IWorkbenchPage wp = RalletixUi.getActiveWorkbenchPage();
    try {
      wp.showView("org.eclipse.pde.runtime.LogView");
      page.getShell().close();
    } catch (PartInitException e1) {
      String message = ExceptionFormatter.format(e1);
      page.setMessage(message, IMessageProvider.ERROR);
      RalletixUi.log(LicensePreferencePage.logger, LogLevel.ERROR, message, e1);
    }
  }
}
