/*
 * Makes a double-click in the router selection viewer act like pressing OK by sending a synthetic
 * selection event to the OK button's listeners.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

class DialogDoubleClickListener implements IDoubleClickListener {
   private RouterSelectionDialog dialog;

   DialogDoubleClickListener(RouterSelectionDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void doubleClick(DoubleClickEvent event) {
      // The enabled check keeps a double-click from getting past validation that has disabled OK.
      if (dialog.getOkButton().isEnabled())
         dialog.getOkButton().notifyListeners(SWT.Selection, new Event());
   }
}
