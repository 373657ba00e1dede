package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refresh the expanded sections of a {@link RouterDetailsSection} on selection.
 *
 */
class RefreshSelectionListener extends SelectionAdapter {
   /**
    * The page owning this listener.
    */
   private RouterDetailsSection page;

   /**
    * Construct the listener.
    * @param page the owning page
    */
   RefreshSelectionListener(RouterDetailsSection page) {
      super();
      this.page = page;
   }

   /**
    * Note that a {@link SelectionEvent} has occurred and refresh the expanded
    * sections of the page.
    */
   @Override
   public void widgetSelected(SelectionEvent e) {
      // Each selection refreshes every expanded section of the page, not just the one that was
      // selected, so unexpanded sections stay untouched.
      page.updateExpandedSections();
   }
}
