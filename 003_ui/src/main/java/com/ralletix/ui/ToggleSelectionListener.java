package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pass a toggle selection on to a {@link RouterDetailsSection}.
 *
 */
class ToggleSelectionListener extends SelectionAdapter {
   /**
    * The page owning this listener.
    */
   private RouterDetailsSection page;

   /**
    * Construct the listener.
    * @param page the owning page
    */
   ToggleSelectionListener(RouterDetailsSection page) {
      super();
      this.page = page;
   }

   /**
    * Note that a {@link SelectionEvent} has occurred and let the page
    * handle the toggle.
    */
   @Override
   public void widgetSelected(SelectionEvent e) {
      // The event itself is ignored; the page decides what the toggle means from its own current
      // state.
      page.testConnection();
   }
}
