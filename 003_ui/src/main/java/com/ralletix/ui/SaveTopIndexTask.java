/*
 * Wraps saveTopIndex in a Runnable so showHelp can run it on the UI thread with syncExec.
 */
package com.ralletix.ui;

class SaveTopIndexTask implements Runnable {
   private RouterHelpView view;

   SaveTopIndexTask(final RouterHelpView view) {
      this.view = view;
   }

   public void run() {
      this.view.saveTopIndex();
   }
}
