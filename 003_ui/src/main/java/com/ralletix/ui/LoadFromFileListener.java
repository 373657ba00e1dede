package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Let the user browse for a key file when the 'Load from file' button is selected.
 * 
 * 
 */
class LoadFromFileListener extends SelectionAdapter {
   /**
    * The dialog that created this object and whose controls are updated by it.
    */
   private SshPrivateKeyDialog dialog;
   
   /**
    * Construct the listener.
    * @param dialog the dialog this listener acts on
    */
   LoadFromFileListener(SshPrivateKeyDialog dialog) {
      super();
      this.dialog = dialog;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // Browsing resets the status and may start a background read that updates the key text
      // later.
      dialog.browseKeyFile();
   }
}
