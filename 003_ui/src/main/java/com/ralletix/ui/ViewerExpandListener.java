package com.ralletix.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Control;

/**
 * We want the live viewer to display information as it is provided on the
 * outcome of the job, so we will register this property change listener to
 * expand the tree again for that particular CommitJobOutcome to make it's
 * ConfirmOutcome appear when it appears.
 * 
 */
class ViewerExpandListener implements PropertyChangeListener {

	SaveResultsPage page;

	ViewerExpandListener(SaveResultsPage page) {
		this.page = page;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		if (page.viewer != null) {
			Control control = page.viewer.getControl();
			// Once the control is disposed nothing is queued, since there is no display left to
			// use.
			if (control != null && !control.isDisposed()) {
				control.getDisplay().asyncExec(new ExpandLevelRunnable(this, evt));
			}
		}
	}

}
