package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * The progress of work done by several jobs at once, reported to one monitor: the monitor of a
 * phase or a wizard step, while each job runs in its own thread with its own monitor. The
 * reports reach the shared monitor one at a time.
 */
public class CommitProgressMonitor extends ProgressMonitorWrapper {

	/**
	 * @param monitor the shared monitor
	 */
	public CommitProgressMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	/**
	 * Makes the monitor of one job: it reports to the job's own monitor and passes its share of
	 * the work on to the shared monitor, where the whole job counts as the given work. The job
	 * is cancelled when either monitor is.
	 *
	 * @param jobMonitor the job's own monitor
	 * @param work the work of the shared monitor the whole job stands for
	 * @return the job's monitor
	 */
	public IProgressMonitor childMonitor(IProgressMonitor jobMonitor, final int work) {
		return new ProgressMonitorWrapper(jobMonitor) {

			private int totalWork;

			@Override
			public void beginTask(String name, int total) {
				totalWork = total;
				super.beginTask(name, total);
			}

			@Override
			public void worked(int done) {
				// Routed through internalWorked so integer reports are also passed on.
				// super.worked would reach only the job's own monitor.
				internalWorked(done);
			}

			@Override
			public void internalWorked(double done) {
				super.internalWorked(done);
				// Before beginTask the total is 0, and an unknown total is negative. In both cases
				// nothing is passed on, which also avoids dividing by zero.
				if (totalWork > 0) {
					// Scales to the job's share. For example, a share of 50 with a job total of
					// 200 turns 20 done into 5 on the shared monitor.
					CommitProgressMonitor.this.internalWorked(done * work / totalWork);
				}
			}

			@Override
			public boolean isCanceled() {
				// Cancelling the shared monitor cancels every job.
				return super.isCanceled() || CommitProgressMonitor.this.isCanceled();
			}
		};
	}

	@Override
	public synchronized void internalWorked(double work) {
		super.internalWorked(work);
	}

	@Override
	public synchronized void worked(int work) {
		super.worked(work);
	}

	@Override
	public synchronized void subTask(String name) {
		super.subTask(name);
	}

	@Override
	public synchronized void setTaskName(String name) {
		super.setTaskName(name);
	}
}
