/*
 * Toolbar action that closes a shrinking viewer pane, using the workbench's shared delete icons
 * for its enabled and disabled states.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

class CloseViewerAction extends Action {

	private ShrinkingViewerPane viewer;

	CloseViewerAction(ShrinkingViewerPane viewer) {
		super();
		this.viewer = viewer;
		this.setText(ViewMessages.RouterCommandViewerPane_Close);
		
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		this.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		this.setDisabledImageDescriptor(images
				.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
	}
	
	@Override
	public void run() {
		// Delegates to the pane, which disposes itself and lays out its splitter again if other
		// children remain.
		this.viewer.close();
	}
	
	
}
