/*
 * UI-thread task that moves the combo caret to a stored index.
 */
package com.ralletix.ui;

class CommandRunnable implements Runnable {
   private QuickInsertDialog owner;
   private final int index;

   CommandRunnable(QuickInsertDialog owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   @Override
   public void run() {
      // It is skipped when a refresh is pending or when the text no longer begins with the
      // proposal source's last input, because the index would then be stale.
      if (!owner.pendingRefresh && owner.getComboControl().getText().startsWith(
         owner.getProposalSource().getLastInput()))
      {
         owner.setCaret(index);
      }
   }
}
