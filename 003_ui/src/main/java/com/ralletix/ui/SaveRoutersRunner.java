package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;

//** SAVING THE ROUTERS**/
//* use the saveRouters jobs passed in to actually save the routers 
//* the wizard remembers the last phase that completed without errors
//* 
class SaveRoutersRunner implements IRunnableWithProgress {

	private SaveRoutersWizard wizard;

	SaveRoutersRunner(SaveRoutersWizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		if (wizard.operation == null)
			throw new IllegalStateException("SaveRoutersWizard.SaveRoutersRunner: missing saveRouters");

		IStatus status;

		try {
			status = wizard.operation.run(monitor);
		} catch (InterruptedException ex) {
			throw ex;
		} catch (Throwable t) {
			throw new InvocationTargetException(t);
		}

		// OK, INFO and WARNING all count as success here; only ERROR or CANCEL leave commitPhase
		// as it was.
		if (status.getSeverity() < IStatus.ERROR) {
			wizard.commitPhase = wizard.operation.getLastPhase();
		}
	}

}
