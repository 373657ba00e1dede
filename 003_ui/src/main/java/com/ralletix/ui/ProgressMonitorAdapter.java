/*
 * Progress monitor that reports nothing itself but asks its notification pane to show when a task
 * or subtask starts and to hide when the work is done.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.NullProgressMonitor;

class ProgressMonitorAdapter extends NullProgressMonitor {
	
	private NotificationPane owner;
	ProgressMonitorAdapter(NotificationPane pane) {
		this.owner = pane;
	}

	@Override
	public void beginTask(String name, int totalWork) {
		owner.setVisible(true);
	}

	@Override
	public void subTask(String name) {
		owner.setVisible(true);
	}

	@Override
	public void done() {
		owner.setVisible(false);
	}

}
