package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Cancel the router source of a {@link RouterDetailsSection} on selection.
 *
 */
class CancelSelectionListener extends SelectionAdapter {
   /**
    * The page owning this listener.
    */
   private RouterDetailsSection page;

   /**
    * Construct the listener.
    * @param page the owning page
    */
   CancelSelectionListener(RouterDetailsSection page) {
      super();
      this.page = page;
   }

   /**
    * Note that a {@link SelectionEvent} has occurred. Cancel the router
    * source, if there is one.
    */
   @Override
   public void widgetSelected(SelectionEvent e) {
      // The page may have no router source when selection happens; in that case the click does
      // nothing instead of raising a NullPointerException.
      if (page.routerSource != null) {
         page.routerSource.getContainer().getShell().close();
      }
   }
}
