/*
 * Defers a setTaskName call on a ProgressPartMonitor's wrapped monitor into a Runnable, holding
 * the name to apply.
 */
package com.ralletix.ui;

class SetTaskNameRunnable implements Runnable {

	private ProgressPartMonitor monitor;
	private final String taskName;

	SetTaskNameRunnable(ProgressPartMonitor monitor, String taskName) {
		this.monitor = monitor;
		this.taskName = taskName;
	}

	public void run() {
		monitor.getWrappedProgressMonitor().setTaskName(taskName);
	}
}
