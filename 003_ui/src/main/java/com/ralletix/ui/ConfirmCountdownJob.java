/*
 * Background system job that, on each run, notifies the SaveRouters observers of the current run,
 * then reschedules itself while an outstanding confirm deadline remains.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class ConfirmCountdownJob extends Job {

	public ConfirmCountdownJob() {
		super("Outstanding Commit Confirms countdown");
		setSystem(true);
	}


	@Override
	protected IStatus run(IProgressMonitor monitor) {
		SaveRouters.notifyListeners(SaveRouters.getCurrent());
		// False skips cancelling the countdown job before scheduling it again.
		SaveRouters.rescheduleCountdown(false);
		return Status.OK_STATUS;
	}

}
