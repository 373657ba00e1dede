/*
 * Toolbar action that maximizes its pane by making it the parent splitter's maximized control,
 * with mnemonic X and the registry's maximize image.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;

class MaximizeViewerAction extends Action {

	private ShrinkingViewerPane viewer;

	MaximizeViewerAction(ShrinkingViewerPane viewer) {
		super();
		this.viewer = viewer;
		this.setText("Ma&ximize");
		this.setImageDescriptor(RalletixUi.getDefault().getImageRegistry().getDescriptor("MAX_VIEW_IMAGE_ID"));
		viewer.update();
	}
	
	@Override
	public void run() {
		this.viewer.getSplitter().setMaximizedControl(this.viewer);
	}
}
