package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.ralletix.core.ExceptionFormatter;

class ConfirmCommitJob extends DeviceJob {

	public ConfirmCommitJob(Router router) {
		super(router);
	}


	/**
	 * Release the confirms interest on the router's device access; a failure
	 * is recorded as a warning.
	 */

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			getRouter().getDeviceAccess().removeInterest(SaveRouters.getConfirmsInterest(),
					null);

		} catch (Exception e) {
			// The warning is recorded as the job outcome, while the job itself always returns OK
			// so no error is reported for it.
			setOutcome(new Status(Status.WARNING, "com.ralletix.ui",
					ExceptionFormatter.format(e), e));
		}
		return Status.OK_STATUS;
	}

}
