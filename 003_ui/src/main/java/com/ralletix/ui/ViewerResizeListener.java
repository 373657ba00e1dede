/*
 * Keeps a pane's minimize, restore and maximize buttons in step with its state after each resize,
 * then refreshes the toolbar.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ViewerResizeListener extends ControlAdapter {

	private ShrinkingViewerPane viewer;
	
	ViewerResizeListener(ShrinkingViewerPane viewer) {
		this.viewer = viewer;
	}
	
	@Override
	public void controlResized(ControlEvent arg0) {
		// A lone pane in the splitter has nothing to shrink or grow against, so all three buttons
		// are hidden.
		if (this.viewer.getSplitter().getWeights().length <= 1) {
			this.viewer.minimizeItem.setVisible(false);
			this.viewer.restoreItem.setVisible(false);
			this.viewer.maximizeItem.setVisible(false);
		} else if (this.viewer.getSplitter().getMaximizedControl() == this.viewer) {
			this.viewer.minimizeItem.setVisible(true);
			this.viewer.restoreItem.setVisible(true);
			this.viewer.maximizeItem.setVisible(false);
		} else if (this.viewer.getSize().y > (1 + this.viewer.getTitleBarHeight())) {
			// taller than the title bar, so the pane is not minimized
			this.viewer.minimized = false;
			this.viewer.minimizeItem.setVisible(true);
			this.viewer.restoreItem.setVisible(false);
			this.viewer.maximizeItem.setVisible(true);
		} else {
			// At or below title height plus one pixel the pane counts as minimized, so it can only
			// be restored or maximized.
			this.viewer.minimizeItem.setVisible(false);
			this.viewer.restoreItem.setVisible(true);
			this.viewer.maximizeItem.setVisible(true);
		}
		this.viewer.toolBarManager.update(true);
	}	
}
