package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.ralletix.core.CommitProgressMonitor;

/**
 * Drop the connections to all the routers the wizard connected to, one job per file.
 */
class DropConnectionsRunnable implements IRunnableWithProgress {
    /**
     * Create the disconnecter.
     * 
     * @param wizard the wizard to disconnect
     */
    public DropConnectionsRunnable(SaveRoutersWizard wizard) {
        this.wizard = wizard;
        this.errors = new ArrayList<IStatus>();
    }

    /** Progress monitor. */
    CommitProgressMonitor progress;

    /** Set of errors encountered. */
    List<IStatus> errors;

    /** Wizard to disconnect. */
    SaveRoutersWizard wizard;

    @Override
    public void run(IProgressMonitor monitor) throws InterruptedException {
        String taskName = "Dropping temporary connections";

        monitor.subTask(taskName);
        this.progress = new CommitProgressMonitor(monitor);

        // Create a job for each file that we're connected to.
        List<DropConnectionJob> jobs = new ArrayList<DropConnectionJob>();

        // The jobs are built from a snapshot of the set, before any job removes its own file from
        // it.
        for (IFile file : this.wizard.committedFiles) {
            jobs.add(new DropConnectionJob(this, file));
        }

        WaitingJobsListener jobListen = new WaitingJobsListener(jobs, taskName, monitor);

        for (Job j : jobs) {
            j.addJobChangeListener(jobListen);
            j.schedule();
        }

        // Join will wait for all those jobs to complete.
        for (DropConnectionJob dcj : jobs) {
            // Waits for every job; failures are only collected in errors and never thrown here.
            dcj.join();
        }
    }
}
