package com.ralletix.ui;

/**
 * Wraps a queued action so it is dropped if the monitor has stopped or its widget was disposed
 * before the action runs.
 */
class RunIfActiveRunnable implements Runnable {

	private ProgressPartMonitor owner;
	private final Runnable action;
	
	RunIfActiveRunnable(ProgressPartMonitor owner, Runnable action) {
		this.owner = owner;
		this.action = action;
	}

	public void run() {
		boolean go;
		
		// Skip the action once the monitor has stopped or its widget is gone
		if (owner.stopped || owner.widget.isDisposed()) {
			go = false;
		} else {
			go = true;
		}
		
		if (go) {
			action.run();
		}
	}
}
