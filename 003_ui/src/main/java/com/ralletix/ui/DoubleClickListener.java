/*
 * Passes the double-clicked selection from the proposal viewer to the dialog, which makes the
 * choice.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;

class DoubleClickListener implements IDoubleClickListener {
   private QuickInsertDialog owner;

   DoubleClickListener(QuickInsertDialog owner) {
      this.owner = owner;
   }

   @Override
   public void doubleClick(DoubleClickEvent event) {
      // The cast requires the viewer to report a StructuredSelection; any other selection type
      // throws ClassCastException.
      StructuredSelection selection = (StructuredSelection)event.getSelection();
      owner.selectFromViewer(selection);
   }
}
