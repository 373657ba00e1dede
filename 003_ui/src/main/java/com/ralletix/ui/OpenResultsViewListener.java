/*
 * Opens the workbench results view when the results page hyperlink is clicked. If the view cannot
 * be created, the formatted error is shown on the page and logged through the page's logger.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;

/**
 * respond to hyperlink clicks
 * 
 */
class OpenResultsViewListener extends SelectionAdapter {

	private SaveResultsPage page;

	OpenResultsViewListener(SaveResultsPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The view opens in the workbench page behind the wizard's site, not inside the wizard
		// dialog.
		IWorkbenchPage fpage = page.getRoutersWizard().getSite().getPage();
		try {
			fpage.showView("com.ralletix.ui.views.SaveResults");
		} catch (PartInitException e1) {
			String message = ExceptionFormatter.format(e1);
			page.setMessage(message, IMessageProvider.ERROR);
			RalletixUi.log(SaveResultsPage.logger, LogLevel.ERROR, message, e1);
		}
	}

}
