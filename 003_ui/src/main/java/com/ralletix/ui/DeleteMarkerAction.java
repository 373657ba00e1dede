/*
 * Deletes each selected resource marker that still exists. Selected elements of other types are
 * ignored.
 */
package com.ralletix.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.BaseSelectionListenerAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

public class DeleteMarkerAction extends BaseSelectionListenerAction {
	private static final Logger logger = LoggerFactory.getLogger(DeleteMarkerAction.class.getName());
	
	public DeleteMarkerAction() {
		super("&Delete");
	}

	@Override
	public void run() {
		try {
			IStructuredSelection selection;
			IMarker marker;
			Object[] selected = (selection=getStructuredSelection()).toArray();
			for (int i = 0; i < selected.length; ++i) {
				// The exists check skips markers that are already gone.
				if (selected[i] instanceof IMarker && (marker=(IMarker)selected[i]).exists()) {
					marker.delete();
				}
			}
		} catch (Exception e) {
			// The first failed delete ends the loop, so later markers are kept; the error is
			// logged as a warning.
			RalletixUi.log(logger, LogLevel.WARN, e);
		}
	}
}
