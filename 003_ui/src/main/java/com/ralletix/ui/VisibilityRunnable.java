/*
 * Shows or hides the notification pane's container on the display thread. It toggles the GridData
 * exclude flag so a hidden pane gives up its space, then lays out the parent again.
 */
package com.ralletix.ui;

import org.eclipse.swt.layout.GridData;

class VisibilityRunnable implements Runnable {
	private NotificationPane owner;
	private final boolean visible;

	VisibilityRunnable(NotificationPane pane, boolean flag) {
		owner = pane;
		visible = flag;
	}

	public void run() {
		synchronized (owner.lock) {
			if (owner.container == null || owner.container.isDisposed())
				return;
			GridData data = (GridData) owner.container.getLayoutData();
			data.exclude = !visible;
			owner.container.setVisible(this.visible);
			owner.container.getParent().layout(true, true);
		}
	}
	
}
