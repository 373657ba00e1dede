package com.ralletix.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class DialogDoubleClickListener implements IDoubleClickListener {
   private RouterSelectionDialog dialog;

   DialogDoubleClickListener(RouterSelectionDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void doubleClick(DoubleClickEvent event) {
      // Double-click confirms only when OK is enabled, so an invalid selection is never accepted.
      if (dialog.getOkButton().isEnabled())
         dialog.okPressed();
   }
}
