/*
 * Forwards a button selection to the owning quick-insert dialog's back handler and ignores the
 * event details.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BackButtonListener extends SelectionAdapter {
   private QuickInsertDialog owner;

   BackButtonListener(QuickInsertDialog owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.backPressed();
   }
}
