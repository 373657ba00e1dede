package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

import com.ralletix.core.LogLevel;

/**
 * Shows the Error Log view when the log button of a {@link StatusDetailsPanel} is pressed.
 */
class ShowLogViewListener extends SelectionAdapter {

	/**
	 * @param panel the panel holding the button, whose logger reports a failure
	 */
	ShowLogViewListener(StatusDetailsPanel panel) {
		super();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final IWorkbenchPage page = RalletixUi.getActiveWorkbenchPage();
		try {
			// If no view with this id is installed, showView throws PartInitException, which is
			// caught below.
			page.showView("org.eclipse.pde.runtime.LogView"); //$NON-NLS-1$
		}
		catch (PartInitException ex) {
			// The panel stays as it is; the failure is only logged.
			RalletixUi.log(StatusDetailsPanel.logger, LogLevel.ERROR, ex);
		}
	}
}
