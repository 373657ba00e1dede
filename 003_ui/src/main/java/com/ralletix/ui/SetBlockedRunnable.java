/*
 * Defers a setBlocked call with a given status on a ProgressPartMonitor's wrapped monitor into a
 * Runnable.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitorWithBlocking;
import org.eclipse.core.runtime.IStatus;

class SetBlockedRunnable implements Runnable {

	private ProgressPartMonitor monitor;
	private final IStatus status;

	SetBlockedRunnable(ProgressPartMonitor monitor, IStatus status) {
		this.monitor = monitor;
		this.status = status;
	}

	/**
	 * Throws ClassCastException unless the wrapped monitor implements
	 * IProgressMonitorWithBlocking.
	 */
	public void run() {
		((IProgressMonitorWithBlocking) monitor.getWrappedProgressMonitor())
				.setBlocked(status);
	}
}
