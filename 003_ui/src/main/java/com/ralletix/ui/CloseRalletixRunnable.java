package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Closes Ralletix with progress.
 */
class CloseRalletixRunnable implements IRunnableWithProgress {

	private RalletixUi ui;

	CloseRalletixRunnable(RalletixUi ui) {
		this.ui = ui;
	}

	@Override
	public void run(IProgressMonitor monitor) {
		// One unit of work, handed entirely to closeRalletix.
		SubMonitor subMonitor = SubMonitor.convert(monitor, "Close Ralletix", 1); //$NON-NLS-1$
		this.ui.closeRalletix(subMonitor.newChild(1));
		subMonitor.done();
	}
}
