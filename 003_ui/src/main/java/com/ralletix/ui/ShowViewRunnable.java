/*
 * Opens the view with the given id in the window's active page; ShowViewHandler runs it under a
 * busy indicator.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbenchWindow;

import com.ralletix.core.LogLevel;

class ShowViewRunnable implements Runnable {

	private final IWorkbenchWindow window;
	private final String viewId;

	ShowViewRunnable(
			@SuppressWarnings("unused") ShowViewHandler handler,
			IWorkbenchWindow window, String viewId) {
		super();
		this.window = window;
		this.viewId = viewId;
	}

	@Override
	public void run() {
		try {
			window.getActivePage().showView(viewId);
		} catch (CoreException e) {
			// A view that fails to open is logged at error level instead of being thrown out of
			// the busy indicator.
			RalletixUi.log(ShowViewHandler.logger, LogLevel.ERROR, e);
		}
	}

}
