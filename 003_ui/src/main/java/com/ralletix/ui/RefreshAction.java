/*
 * Toolbar and context-menu action that re-runs the viewer's current command through setCommand,
 * which schedules a new load job. It does nothing before any command has been set. Its enabled and
 * disabled icons come from the plugin's image registry.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageRegistry;

/**
 * {@link Action} to refresh the display for a selected command.
 *
 */
class RefreshAction extends Action {

	private RouterCommandViewer viewer;

	RefreshAction(RouterCommandViewer viewer) {
		super();

		this.viewer = viewer;

		this.setText("&Refresh"); //$NON-NLS-1$
		ImageRegistry imageRegistry = RalletixUi.getDefault().getImageRegistry();
		this.setImageDescriptor(imageRegistry.getDescriptor("REFRESH_IMAGE_ID")); //$NON-NLS-1$
		this.setDisabledImageDescriptor(imageRegistry.getDescriptor("DISABLED_REFRESH_IMAGE_ID")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		if (viewer.currentCommand != null) viewer.setCommand(viewer.currentCommand);
	}
}
