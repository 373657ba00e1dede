/*
 * Reports progress while a set of device jobs finish. Each done event removes the job from a
 * private copy of the list and sets the monitor's subtask text according to how many remain. done
 * is synchronized because jobs can finish on different threads.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Listens for a collection of jobs to complete and informs the attached monitor of the number of still outstanding
 * jobs.
 */
public class WaitingJobsListener extends JobChangeAdapter {

    private final List<DeviceJob> outstandingJobs;
    private final String subTask;
    private final IProgressMonitor monitor;

    public WaitingJobsListener(Collection<? extends DeviceJob> outstandingJobs, String subTask,
            IProgressMonitor monitor) {
        super();
        if (outstandingJobs == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing outstandingJobs");
        }
        // Copied, so removals here leave the caller's collection untouched.
        this.outstandingJobs = new ArrayList<>(outstandingJobs);
        if (subTask == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing subTask");
        }
        this.subTask = subTask;
        if (monitor == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing monitor");
        }
        this.monitor = monitor;
    }

    @Override
    public synchronized void done(IJobChangeEvent event) {
        Job job = event.getJob();
        // A job that is not in the list leaves the count unchanged but still resets the message.
        outstandingJobs.remove(job);
        String msg;
        // With subtask "Saving" and three jobs, the first done gives "Saving (waiting for 2
        // routers)". The second gives "Saving (waiting for " plus the remaining job's router name
        // and ")". The last gives just "Saving".
        if (outstandingJobs.size() >= 2) {
            msg = String.format("%s (waiting for %d routers)", subTask, outstandingJobs.size());
        } else if (outstandingJobs.size() == 1) {
            msg = String.format("%s (waiting for %s)", subTask, outstandingJobs.get(0).getRouter().getName());
        } else {
            msg = subTask;
        }
        monitor.subTask(msg);
    }
}
