/*
 * Background operation that fetches completion proposals for the dialog's most recent query. On
 * the first load, when the dialog has no lookup job yet, it creates a named connection interest,
 * stores it on the dialog and registers it with device access before requesting proposals. Later
 * loads find the stored interest and go straight to the proposal source.
 */
package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

import com.ralletix.core.AbstractOperation;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.CompletionProposal;
import com.ralletix.core.NamedConnectionInterest;

class CommandLoader extends AbstractOperation<List<CompletionProposal>> {
   private QuickInsertDialog owner;

   CommandLoader(QuickInsertDialog owner) {
      this.owner = owner;
   }

   public List<CompletionProposal> loadCommands(CommitConfirmSource routerConnection,
      IProgressMonitor progressMonitor)
   {
      NamedConnectionInterest jobInterest = null;
      String prompt;
      // The query and the lookup-job check are read together under jobLock, so two concurrent
      // loads cannot both create and register an interest.
      synchronized (owner.jobLock) {
         prompt = owner.lastQuery;
         if (owner.lookupJob == null) {
            jobInterest = new NamedConnectionInterest(owner.getWindowTitle());
            owner.lookupJob = jobInterest;
         }
      }
      // When an interest was registered, the monitor is split into two units: one goes to adding
      // the interest, and the SubMonitor, with one unit left, is handed to the proposal request.
      if (jobInterest != null) {
         SubMonitor subMonitor = SubMonitor.convert(progressMonitor, 2);
         owner.createJob().getDeviceAccess().addInterest(jobInterest,
            subMonitor.newChild(1));
         progressMonitor = subMonitor;
      }
      return owner.getProposalSource().requestProposals(prompt, routerConnection, progressMonitor);
   }

   @Override
   public int priority() {
      return 1;
   }

   @Override
   public List<CompletionProposal> execute(CommitConfirmSource cc, IProgressMonitor monitor) {
      return loadCommands(cc, monitor);
   }
}
