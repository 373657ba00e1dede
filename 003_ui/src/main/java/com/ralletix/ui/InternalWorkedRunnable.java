/*
 * Defers an internalWorked call with a fractional amount on a ProgressPartMonitor's wrapped
 * monitor into a Runnable.
 */
package com.ralletix.ui;

class InternalWorkedRunnable implements Runnable {

	private ProgressPartMonitor monitor;
	private final double amount;

	InternalWorkedRunnable(ProgressPartMonitor monitor, double amount) {
		this.monitor = monitor;
		this.amount = amount;
	}

	public void run() {
		monitor.getWrappedProgressMonitor().internalWorked(amount);
	}
}
