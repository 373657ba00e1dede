/*
 * Moves the current help topic into a new instance of the help view and removes it from this
 * view's history. It is enabled only while the history holds at least two entries, and refresh
 * calls update to keep that in step. A failure to open the view is logged as a warning and passed
 * to this view's status with error severity.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.IUpdate;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;
import com.ralletix.core.Severity;

class ShowInOwnViewAction extends Action implements IUpdate {
   private RouterHelpView view;

   ShowInOwnViewAction(final RouterHelpView view) {
      this.view = view;
      this.setText(ViewMessages.RouterHelpView_ShowInOwnView);
      this.update();
   }

   public void run() {
      try {
         if (!this.view.hasCurrentEntry()) {
            return;
         }

         HelpHistoryEntry entry = (HelpHistoryEntry)this.view.history.get(this.view.stackPosition);
         IWorkbenchPage page = this.view.getSite().getPage();
         // each extra view gets its own secondary id
         ++RouterHelpView.viewCounter;
         // Opens another copy of the help view, using the new counter value as its secondary id.
         RouterHelpView other = (RouterHelpView)page.showView("com.ralletix.ui.views.RouterHelp", String.valueOf(RouterHelpView.viewCounter), 1);
         other.addHistoryEntry(entry);
         this.view.history.remove(entry);
         // Removing the last entry leaves the position past the end, so it moves back: moving c
         // from [a,b,c] at position 2 gives [a,b] at position 1. Removing an earlier entry keeps
         // the index, which then points at the following entry.
         if (this.view.stackPosition >= this.view.history.size()) {
            this.view.stackPosition = this.view.history.size() - 1;
         }

         this.view.refresh();
      } catch (PartInitException e) {
         PartInitException cause = e;
         String message = ExceptionFormatter.format(e);
         RalletixUi.log(RouterHelpView.logger, LogLevel.WARN, message, cause);
         WorkbenchSelectionUtil.setViewStatus(this.view, Severity.ERROR, message);
      }

   }

   public void update() {
      this.setEnabled(this.view.history.size() >= 2);
   }
}
