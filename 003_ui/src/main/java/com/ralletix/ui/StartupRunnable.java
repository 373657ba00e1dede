/*
 * Startup work on one progress monitor split into two units: first the RouterManager instance is
 * created, then EditRouterProxy loads the routers, and each step gets one child unit.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class StartupRunnable implements IRunnableWithProgress {

	StartupRunnable(
			@SuppressWarnings("unused") RalletixUi ui) {
		super();
	}

	@Override
	public void run(IProgressMonitor monitor) {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
		RouterManager.createInstance(subMonitor.newChild(1));
		subMonitor.setWorkRemaining(1);
		EditRouterProxy.loadRouters(subMonitor.newChild(1));
	}
	
}
