package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitLog;
import com.ralletix.core.CommitProgressMonitor;

/**
 * Get each router's history and build the panes.
 */
class HistoryFetcher implements IRunnableWithProgress {
    /** List of IStatus elements. */
    List<IStatus> errors;

    /** Progress monitor. */
    CommitProgressMonitor progress;

    /** Reference to the rollback wizard page. */
    RollbackVersionsWizardPage owner;

    /**
     * Initialize the history fetcher.
     * 
     * @param owner the rollback version wizard page
     * @param files list of files to get histories for
     */
    public HistoryFetcher(RollbackVersionsWizardPage owner, List<IFile> files) {
        this.owner = owner;
        this.errors = new ArrayList<IStatus>();
        this.files = files;
    }

    /** List of files we are fetching histories for. */
    private final List<IFile> files;

    @Override
    public void run(IProgressMonitor monitor) throws InterruptedException {
        String taskName = "Fetching commit histories";

        monitor.subTask(taskName);
        // Shared by all jobs; each job takes a child monitor of 100 units from it.
        this.progress = new CommitProgressMonitor(monitor);

        // Create a job for each file that we're getting the history for.
        List<HistoryFetchJob> jobs = new ArrayList<HistoryFetchJob>();

        for (IFile file : files) {
            jobs.add(new HistoryFetchJob(this, file));
        }

        // Every job gets the same listener, which reports progress under this task name on the
        // outer monitor.
        WaitingJobsListener jobListen = new WaitingJobsListener(jobs, taskName, monitor);

        for (Job j : jobs) {
            j.addJobChangeListener(jobListen);
            j.schedule();
        }

        // Join will wait for all those jobs to complete.
        for (HistoryFetchJob hfj : jobs) {
            // The loop waits for each job in list order, so histories are gathered in file order
            // whatever order the jobs finish in.
            hfj.join();

            // Create the CommitLog and the initial Active configuration commit.
            CommitLog trackMe = new CommitLog(hfj.getRouter().getRouterInfo());
            // The synthetic Active configuration entry, numbered -1, is always added first, so it
            // heads every tree even when fetching fails.
            Commit active = new Commit(-1);

            active.setComment("Active configuration");
            active.markActive();
            trackMe.addCommit(active);

            // A failed job leaves history null; that file then keeps its previous tracker, or has
            // none.
            if (hfj.history != null) {
                // If the job retrieved the history from the router, then add the history for tracking.  If there
                // is an existing tracker for the file, dispose it.
                trackMe.addHistory(hfj.history);

                // The old tracker must be disposed, or it stays registered as a listener on its
                // previous history.
                RollbackTracker currentHistory = owner.selectedHistories.put(hfj.file,
                        new RollbackTracker(owner, hfj.file, trackMe, active, hfj.history));

                if (currentHistory != null) {
                    currentHistory.dispose();
                }
            }
        }

        // Update the error message on the UI thread; no errors clears it.
        String message = null;

        // One error shows its own message; several are summarised by count. With none, message
        // stays null and the old error is cleared.
        if (errors.size() == 1) {
            message = errors.get(0).getMessage();
        } else if (errors.size() > 1) {
            message = String.format("%d errors found retrieving commit histories - see Error Log for details",
                    errors.size());
        }

        // This runs on a worker thread, so the message has to be set through the display thread.
        owner.getControl().getDisplay().asyncExec(new ErrorMessageUpdater(this, message));
    }
}
