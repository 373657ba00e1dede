/*
 * Sends focus to the proposal table when a mnemonic traversal reaches this control.
 */
package com.ralletix.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class TraverseToTableListener implements TraverseListener {
   private QuickInsertDialog owner;

   TraverseToTableListener(QuickInsertDialog owner) {
      this.owner = owner;
   }

   @Override
   public void keyTraversed(TraverseEvent e) {
      if (e.detail == SWT.TRAVERSE_MNEMONIC) {
         owner.tableViewer.getTable().setFocus();
         // Cancelling the traversal keeps the mnemonic from also going to another target.
         e.doit = false;
      }
   }
}
