/*
 * UI-thread task that links the Cancel button to the running progress: it attaches the progress
 * part to Cancel and sets cancelBlocked.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.IDialogConstants;

class ViewerEnabler implements Runnable {
   private QuickInsertDialog owner;

   ViewerEnabler(QuickInsertDialog owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      synchronized (owner.progressLock) {
         // The cancel flag is reset first so that a cancel from an earlier run does not carry
         // over.
         owner.progressPart.setCanceled(false);
         owner.progressPart.attachToCancelComponent(QuickInsertDialog.getButton(owner, IDialogConstants.CANCEL_ID));
         owner.cancelBlocked = true;
      }
   }
}
