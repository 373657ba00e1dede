/*
 * Restores the PDE Error Log view on the active page only when a reference to it already exists;
 * getPart(true) instantiates that part. When no reference is found it does nothing.
 */
package com.ralletix.ui;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;

class OpenLogViewRunnable implements Runnable {
	private LogViewStartup startup;

	OpenLogViewRunnable(LogViewStartup startup) {
	}

	@Override
	public void run() {
		IWorkbenchPage page = RalletixUi.getActiveWorkbenchPage();
		IViewReference ref = page.findViewReference("org.eclipse.pde.runtime.LogView");
		if (ref != null)
			ref.getPart(true);
	}

}
