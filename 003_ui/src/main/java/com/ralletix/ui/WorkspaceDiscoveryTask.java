/*
 * Runs the full workspace scan by building a RouterManager and publishing it as the shared
 * instance.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class WorkspaceDiscoveryTask implements IRunnableWithProgress {
	
	@Override
	public void run(IProgressMonitor monitor) {
		RouterManager.instance = new RouterManager(monitor);
	}
	
}
