/*
 * Drop-down menu item that jumps straight to one history index. It is labelled with that entry's
 * command name, read when the item is created, and saves the current scroll line before jumping.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;

class HistoryEntryAction extends Action {
   private RouterHelpView view;
   private int index;

   HistoryEntryAction(final RouterHelpView view, int index) {
      super(((HelpHistoryEntry)view.history.get(index)).command.getCommandName());
      this.view = view;
      this.index = index;
   }

   public void run() {
      this.view.saveTopIndex();
      if (this.view.stackPosition < this.view.history.size()) {
         this.view.stackPosition = this.index;
         this.view.refresh();
      }

   }
}
