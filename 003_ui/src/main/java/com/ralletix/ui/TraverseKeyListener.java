/*
 * Traversal handler on the proposal table: Return selects the highlighted proposals, and the arrow
 * keys move the selection.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class TraverseKeyListener implements TraverseListener {
   private QuickInsertDialog owner;

   TraverseKeyListener(QuickInsertDialog owner) {
      this.owner = owner;
   }

   @Override
   public void keyTraversed(TraverseEvent event) {
      // Return is matched by traversal detail and the arrows by raw key code.
      if (event.detail == SWT.TRAVERSE_RETURN) {
         // Cancelling the traversal stops Return from also triggering the dialog's default button.
         event.doit = false;
         StructuredSelection selection = (StructuredSelection)owner.tableViewer.getSelection();
         owner.selectFromViewer(selection);
      }
      else if (event.keyCode == SWT.ARROW_UP) {
         owner.moveSelectionFromTraverse(event, true);
      }
      else if (event.keyCode == SWT.ARROW_DOWN) {
         owner.moveSelectionFromTraverse(event, false);
      }
   }
}
