/*
 * Defers a subTask call on a ProgressPartMonitor's wrapped monitor into a Runnable, holding the
 * subtask name.
 */
package com.ralletix.ui;

class SubTaskRunnable implements Runnable {

	private ProgressPartMonitor monitor;
	private final String subTaskName;

	SubTaskRunnable(ProgressPartMonitor monitor, String subTaskName) {
		this.monitor = monitor;
		this.subTaskName = subTaskName;
	}

	public void run() {
		monitor.getWrappedProgressMonitor().subTask(subTaskName);
	}
}
