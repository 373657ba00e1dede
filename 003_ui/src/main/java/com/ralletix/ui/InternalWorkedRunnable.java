package com.ralletix.ui;

/**
 * Forwards an internalWorked call to the wrapped monitor, so it can be queued and run later.
 */
class InternalWorkedRunnable implements Runnable {

	private ProgressMonitorPart2 monitor;
	private final double amount;

	InternalWorkedRunnable(ProgressMonitorPart2 monitor, double amount) {
		this.monitor = monitor;
		this.amount = amount;
	}

	public void run() {
		monitor.getWrappedProgressMonitor().internalWorked(amount);
	}
}
