package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitorWithBlocking;

class ClearBlockedRunnable implements Runnable {

	private ProgressMonitorPart2 monitor;
	
	ClearBlockedRunnable(ProgressMonitorPart2 monitor) {
		this.monitor = monitor;
	}

	/**
	 * Same cast as SetBlockedRunnable: the wrapped monitor must support blocking, or a
	 * ClassCastException is thrown.
	 */
	public void run() {
		((IProgressMonitorWithBlocking) monitor.getWrappedProgressMonitor())
				.clearBlocked();
	}
}
