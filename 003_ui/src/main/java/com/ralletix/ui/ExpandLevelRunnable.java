/*
 * Runs on the display thread to expand the results tree one level under the element that fired the
 * property change.
 */
package com.ralletix.ui;

import java.beans.PropertyChangeEvent;

class ExpandLevelRunnable implements Runnable {

	private ViewerExpandListener listener;
	private final PropertyChangeEvent event;

	ExpandLevelRunnable(ViewerExpandListener listener, PropertyChangeEvent event) {
		super();
		this.listener = listener;
		this.event = event;
	}

	@Override
	public void run() {
		listener.page.viewer.expandToLevel(event.getSource(), 1);
	}

}
