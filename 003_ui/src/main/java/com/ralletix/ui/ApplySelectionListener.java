package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Validate and refresh a {@link RouterDetailsSection} on selection.
 *
 */
class ApplySelectionListener extends SelectionAdapter {
   /**
    * The page owning this listener.
    */
   private RouterDetailsSection page;

   /**
    * Construct the listener.
    * @param page the owning page
    */
   ApplySelectionListener(RouterDetailsSection page) {
      super();
      this.page = page;
   }

   /**
    * Run on Apply: validate first, then refresh the FTP warning and the expanded sections, so both
    * reflect the validated state of the page.
    */
   @Override
   public void widgetSelected(SelectionEvent e) {
      page.validatePage(false);
      page.updateFtpWarning();
      page.updateExpandedSections();
   }
}
