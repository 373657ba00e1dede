/*
 * Runnable that hands one change request to a notification viewer's applyNotification when it
 * runs.
 */
package com.ralletix.ui;

import com.ralletix.core.ChangeRequest;

class RefreshRunnable implements Runnable {
	
	private NotificationViewer owner;
	private final ChangeRequest target;
	
	RefreshRunnable(NotificationViewer owner, ChangeRequest cr) {
		this.owner = owner;
		this.target = cr;
	}
	
	public void run() {
		owner.applyNotification(target);
	}
}
