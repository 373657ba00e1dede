/*
 * Swaps a label between the "CLOSE_OVER" and "CLOSE" images from the plugin image registry as the
 * mouse enters and leaves. The label is shown only while the pointer is over the tracked control.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Label;

class CloseImageHoverListener extends MouseTrackAdapter {
	private final Label label;
	private NotificationViewer owner;
	
	CloseImageHoverListener(NotificationViewer owner, Label l) {
		this.label = l;
	}
	
	public void mouseEnter(MouseEvent e) {
		label.setImage(RalletixUi.getDefault().getImageRegistry().get("CLOSE_OVER"));
		label.setVisible(true);
	}
	
	public void mouseExit(MouseEvent e) {
		label.setVisible(false);
		label.setImage(RalletixUi.getDefault().getImageRegistry().get("CLOSE"));
	}
}
