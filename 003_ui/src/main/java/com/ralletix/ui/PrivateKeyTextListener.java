package com.ralletix.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Perform updates to reflect the content of the newly modified text field.
 * 
 * 
 */
class PrivateKeyTextListener implements ModifyListener {
   /**
    * The dialog that created this object and whose controls are updated by it.
    */
   private SshPrivateKeyDialog dialog;
   
   /**
    * Construct the listener.
    * @param dialog the dialog this listener acts on
    */
   PrivateKeyTextListener(SshPrivateKeyDialog dialog) {
      this.dialog = dialog;
   }

   /**
    * Perform the required updates.
    * @param event ignored
    */
   @Override
   public void modifyText(ModifyEvent event) {
      // A key change may clear the passphrase when the new key turns out to be unencrypted.
      dialog.updateKeyInfo(true);
   }
}
