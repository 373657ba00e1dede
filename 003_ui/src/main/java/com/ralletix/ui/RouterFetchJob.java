/*
 * Device job that runs a help command against a router and passes the result to the view through
 * setEntryText. When the offline-help preference is on, the fetched text is also stored on the
 * command with setOfflineHelp. Failures are logged with the job's logger and shown in the entry
 * instead.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.ConnectionOperation;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.HelpCommand;
import com.ralletix.core.LogLevel;

class RouterFetchJob extends DeviceJob {
   private RouterHelpView view;
   private final HelpCommand command;
   private final HelpHistoryEntry entry;

   RouterFetchJob(final RouterHelpView view, final Router router, final HelpCommand command, final HelpHistoryEntry entry) {
      super(router);
      this.view = view;
      this.command = command;
      this.entry = entry;
   }

   protected IStatus run(IProgressMonitor monitor) {
      IStatus status = Status.OK_STATUS;

      try {
         // The command is run as a connection operation through the job's execute, which also
         // receives the progress monitor.
         String text = this.execute((ConnectionOperation<String, CommitConfirmSource>)this.command, monitor);
         this.view.setEntryText(this.entry, text);
         if (RouterHelpView.isOfflineHelpEnabled()) {
            this.command.setOfflineHelp(text);
         }
      } catch (Exception e) {
         String text = String.format(ViewMessages.RouterHelpView_FailedRetrieveFromRouter, this.command.getCommandName(), ExceptionFormatter.format(e));
         RalletixUi.log(this.getLogger(), LogLevel.ERROR, e);
         this.view.setEntryText(this.entry, text);
      }

      // OK is returned on failure too, so the error appears only in the view and the log.
      return status;
   }
}
