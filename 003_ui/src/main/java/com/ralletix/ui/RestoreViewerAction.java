/*
 * Toolbar action with mnemonic R that calls the pane's restore, which un-maximizes the splitter or
 * grows a minimized pane back to its earlier size.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;

class RestoreViewerAction extends Action {

	private ShrinkingViewerPane viewer;

	RestoreViewerAction(ShrinkingViewerPane viewer) {
		super();
		this.viewer = viewer;
		this.setText("&Restore");
		this.setImageDescriptor(RalletixUi.getDefault().getImageRegistry().getDescriptor("RESTORE_VIEW_IMAGE_ID"));
		viewer.update();
	}
	
	@Override
	public void run() {
		this.viewer.restore();
	}
}
