/*
 * Converts the current selection into outline nodes and deletes them with a DeleteOperation. A
 * non-OK result is reported and any exception is logged.
 */
package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.BaseSelectionListenerAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

public class DeleteConfigurationAction extends BaseSelectionListenerAction {
	private static final Logger logger = LoggerFactory.getLogger(DeleteConfigurationAction.class.getName());
	
	public DeleteConfigurationAction() {
		super("&Delete");
	}

	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		if (super.updateSelection(selection)) {
			if (selection.isEmpty()) return false;
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		final List<OutlineNode> parts;
		
		final IStructuredSelection selection;
		try {
			// A null or empty selection skips the conversion. An empty result from
			// partsFromSelection is handled the same way as null.
			parts = (selection=getStructuredSelection()) != null && !selection.isEmpty() ? 
					ConfigurationDropAssistant.partsFromSelection(selection) : null;
			
			if (parts != null && !parts.isEmpty()) {
				DeleteOperation delete;
				IStatus status;
				// Only a non-OK status is reported; a successful delete shows nothing.
				if (!(status=(delete=new DeleteOperation(parts)).execute()).isOK()) {
					PartOperation.reportStatus(status, null);
				}
			} else {
				logger.debug("No ConfigurationPartTreeNode's selected to delete");
			}
		} catch(Exception e) {
			RalletixUi.log(logger, LogLevel.ERROR, e);
		}
	}
}
