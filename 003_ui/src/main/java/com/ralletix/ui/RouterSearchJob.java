/*
 * Background device job that loads proposals for the quick-insert dialog and publishes them, with
 * OK disabled while it runs. Loading goes through the inherited execute, using the dialog's
 * observable and a monitor group bound to the dialog's progress display. The job then reports a
 * status. After that, on the UI thread, it decides whether a follow-up refresh is needed, clears
 * the dialog's current job under jobLock, and either starts the refresh or re-enables OK.
 */
package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

import com.ralletix.core.CompletionProposal;
import com.ralletix.core.ShellCommandException;
import com.ralletix.core.CoreErrorAdapter;
import com.ralletix.core.LogLevel;
import com.ralletix.core.ProgressMonitorGroup;

class RouterSearchJob extends DeviceJob {
   /**
    * Set by ProgressFinishedRunnable through syncExec; the job reads it only after syncExec
    * returns, so it sees the value.
    */
   boolean pendingRefresh = false;
   QuickInsertDialog owner;

   public RouterSearchJob(QuickInsertDialog owner, Router router) {
      super(router);
      this.owner = owner;
   }

   @Override
   protected IStatus run(IProgressMonitor monitor) {
      ProgressMonitorGroup monitorGroup = new ProgressMonitorGroup(monitor, owner.getProgressBinding());
      this.owner.setOkEnabled(false);
      owner.onHistoryStart();
      try {
         IStatus status = QuickInsertDialog.OK_STATUS;
         boolean error = false;
         try {
            try {
               List<CompletionProposal> proposals = execute(owner.proposalsObservable, monitorGroup);
               this.owner.setProposals(proposals);
            }
            catch (ShellCommandException e) {
               // A shell error with a caret offset first moves the caret to the offending
               // position; if that move fails, the failure is only logged so the original error
               // still reaches the outer catch.
               if (e.hasCaretOffset()) {
                  try {
                     this.owner.syncCaret(e.getCaretOffset());
                  }
                  catch (Exception ex) {
                     RalletixUi.log(this.owner.logger, LogLevel.WARN, ex);
                  }
               }
               // handled by the enclosing catch
               throw e;
            }
            owner.syncComboItems();
            CoreErrorAdapter adapter = owner.getProposalSource().getLastMessage();
            if (adapter != null) {
               status = QuickInsertDialog.statusFor(adapter);
            }
         }
         catch (Exception e) {
            // Any failure clears the proposal list and turns into an error status shown in the
            // dialog; the job itself still returns OK.
            this.owner.setProposals(QuickInsertDialog.EMPTY_PROPOSALS);
            status = RalletixUi.log(getLogger(), LogLevel.ERROR, e);
            error = true;
         }
         if (owner.getProgressService() != null) {
            owner.getProgressService().show(status, error);
         }
         return Status.OK_STATUS;
      }
      finally {
         monitorGroup.done();
         owner.onHistoryEnd();
         // The display is taken under closeLock and only from a combo that is not disposed; if the
         // dialog has closed, the follow-up steps are skipped and OK stays disabled.
         Display display = null;
         synchronized (owner.closeLock) {
            if (!owner.getComboControl().isDisposed()) {
               display = owner.getComboControl().getDisplay();
            }
         }
         if (display != null) {
            display.syncExec(new ProgressFinishedRunnable(this));
            synchronized (owner.jobLock) {
               owner.currentJob = null;
            }
            if (pendingRefresh) {
               owner.getComboControl().getDisplay().syncExec(new ProgressCancelRunnable(this));
            }
            else {
               this.owner.setOkEnabled(true);
            }
         }
      }
   }
}
