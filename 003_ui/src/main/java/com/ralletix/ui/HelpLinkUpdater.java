/*
 * Runnable posted to the display thread to refresh the help link's visibility.
 */
package com.ralletix.ui;

class HelpLinkUpdater implements Runnable {
	private NotificationPane owner;
	HelpLinkUpdater(NotificationPane pane) {
		this.owner = pane;
	}
	public void run() {
		this.owner.updateHelpLinkVisibility();
	}
}
