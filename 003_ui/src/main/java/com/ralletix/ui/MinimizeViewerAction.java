/*
 * Toolbar action that shrinks its pane to title-bar height in the parent splitter.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;

class MinimizeViewerAction extends Action {

	private ShrinkingViewerPane viewer;

	MinimizeViewerAction(ShrinkingViewerPane viewer) {
		super();
		this.viewer = viewer;
		this.setText("Mi&nimize");
		this.setImageDescriptor(RalletixUi.getDefault().getImageRegistry().getDescriptor("MIN_VIEW_IMAGE_ID"));
		viewer.update();
	}
	
	@Override
	public void run() {
		// Clears any maximized control first, so the splitter lays out all panes again before this
		// pane's weight changes.
		boolean needToClearMaximized = this.viewer.getSplitter().getMaximizedControl() != null;
		if (needToClearMaximized) {
			this.viewer.getSplitter().setMaximizedControl(null);
		}
		this.viewer.setMinimized(true);
		this.viewer.getSplitter().layout(true);
	}
}
