/*
 * Attaches an edit proxy for each file the wizard has loaded, giving one progress unit per file,
 * then binds every wizard page to the wizard. Cancellation is checked before each file and is
 * reported as InterruptedException.
 */
package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * This runnable prepares the save and/or commit options pages for the routers
 * about to be saved
 * 
 */
class SaveOptionsRunner implements IRunnableWithProgress {

	private SaveRoutersWizard wizard;

	SaveOptionsRunner(SaveRoutersWizard wizard) {
		this.wizard = wizard;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		SubMonitor submon = SubMonitor.convert(monitor, "Preparing save and/or commit options pages",
				wizard.loadedFiles.size());

		for (IFile file : wizard.loadedFiles) {

			// Checked on the caller's monitor before each file, so cancelling leaves files already
			// processed attached.
			if (monitor.isCanceled())
				throw new InterruptedException();

			SubMonitor childMon = submon.newChild(1);

			Router router = RouterManager.getOrDiscoverInstance().getRouterForFile(file);
			EditRouterProxy rp = EditRouterProxy.findRouterForDevice(router, childMon);

			rp.attach(wizard, router);

			childMon.done();
		}

		for (IWizardPage page : wizard.pages) {
			page.setWizard(wizard);
		}

	}

}
