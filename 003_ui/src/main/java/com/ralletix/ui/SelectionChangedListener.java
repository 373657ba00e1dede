/*
 * Revalidates the router selection dialog whenever its viewer selection changes, so subclasses can
 * update the status line from validate.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionChangedListener implements ISelectionChangedListener {
   private RouterSelectionDialog dialog;

   SelectionChangedListener(RouterSelectionDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void selectionChanged(SelectionChangedEvent event) {
      dialog.validate();
   }
}
