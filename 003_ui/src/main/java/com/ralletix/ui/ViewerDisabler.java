/*
 * UI-thread task that detaches the progress part from the Cancel button, clears cancelBlocked and
 * re-enables Cancel, reversing ViewerEnabler.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.IDialogConstants;

class ViewerDisabler implements Runnable {
      private QuickInsertDialog owner;

      ViewerDisabler(QuickInsertDialog owner) {
         this.owner = owner;
      }

      @Override
      public void run() {
         synchronized (owner.progressLock) {
            // It does nothing when the progress part is null or disposed; progressLock serializes
            // it with the attach step in ViewerEnabler.
            if (owner.progressPart != null && !owner.progressPart.isDisposed()) {
               owner.progressPart.removeFromCancelComponent(QuickInsertDialog.getButton(owner, IDialogConstants.CANCEL_ID));
               owner.cancelBlocked = false;
               QuickInsertDialog.getButton(owner,  IDialogConstants.CANCEL_ID).setEnabled(true);
            }
         }
      }
   }
