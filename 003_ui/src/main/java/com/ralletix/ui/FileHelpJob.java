/*
 * Background job that reads a command's help text and hands it to the view through setEntryText,
 * which switches to the UI thread. A read failure is logged and its message is shown in the same
 * entry, so a failure replaces the loading text just as a success does.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.HelpCommand;
import com.ralletix.core.LogLevel;

class FileHelpJob extends Job {
   private RouterHelpView view;
   private final HelpCommand command;
   private final HelpHistoryEntry entry;

   FileHelpJob(final RouterHelpView view, final String name, final HelpCommand command, final HelpHistoryEntry entry) {
      super(name);
      this.view = view;
      this.command = command;
      this.entry = entry;
   }

   /**
    * OK is returned in both branches, so errors reach the user only through the entry's text and
    * the log.
    */
   protected IStatus run(IProgressMonitor monitor) {
      IStatus status = Status.OK_STATUS;

      try {
         String text = this.command.readHelp(monitor);
         this.view.setEntryText(this.entry, text);
      } catch (Exception e) {
         String text = String.format(ViewMessages.RouterHelpView_FailedRetrieveFromFile, this.command.getCommandName(), ExceptionFormatter.format(e));
         RalletixUi.log(RouterHelpView.logger, LogLevel.ERROR, e);
         this.view.setEntryText(this.entry, text);
      }

      return status;
   }
}
