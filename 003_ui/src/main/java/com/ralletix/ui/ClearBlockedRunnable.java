/*
 * Defers a clearBlocked call on a ProgressPartMonitor's wrapped monitor into a Runnable.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitorWithBlocking;

class ClearBlockedRunnable implements Runnable {

	private ProgressPartMonitor monitor;
	
	ClearBlockedRunnable(ProgressPartMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * Throws ClassCastException unless the wrapped monitor implements
	 * IProgressMonitorWithBlocking.
	 */
	public void run() {
		((IProgressMonitorWithBlocking) monitor.getWrappedProgressMonitor())
				.clearBlocked();
	}
}
