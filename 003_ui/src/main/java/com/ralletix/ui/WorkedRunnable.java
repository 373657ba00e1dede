/*
 * Defers a worked call with a whole number of units on a ProgressPartMonitor's wrapped monitor
 * into a Runnable.
 */
package com.ralletix.ui;

class WorkedRunnable implements Runnable {

	private ProgressPartMonitor monitor;
	private final int amount;

	WorkedRunnable(ProgressPartMonitor monitor, int amount) {
		this.monitor = monitor;
		this.amount = amount;
	}

	public void run() {
		monitor.getWrappedProgressMonitor().worked(amount);
	}
}
