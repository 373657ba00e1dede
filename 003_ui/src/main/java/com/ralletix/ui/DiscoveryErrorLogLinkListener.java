/*
 * Opens the workbench log view when the discovery page's Error Log link is clicked, then closes
 * the wizard's shell.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;

class DiscoveryErrorLogLinkListener extends SelectionAdapter {
	private RouterDiscoveryPage page;

	/*package*/DiscoveryErrorLogLinkListener(RouterDiscoveryPage page) {
		this.page = page;
	}

	public void widgetSelected(SelectionEvent e) {
		final IWorkbenchPage activePage = RalletixUi.getActiveWorkbenchPage();
		try {
			activePage.showView("org.eclipse.pde.runtime.LogView");
			// Reached only if showView succeeds, so on PartInitException the wizard stays open and
			// shows the formatted error as the page message, which is also logged.
			page.getShell().close();
		} catch (PartInitException ex) {
			String message = ExceptionFormatter.format(ex);
			page.setMessage(message, IMessageProvider.ERROR);
			RalletixUi.log(RouterDiscoveryPage.logger, LogLevel.ERROR, message, ex);
		}
	}
}
