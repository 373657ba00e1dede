/*
 * Switches the active page to the Routers perspective when none is active or a different one is,
 * then resets that perspective's layout. Afterwards it clears the ResetPerspective preference.
 */
package com.ralletix.ui;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

class ResetPerspectiveRunnable implements Runnable {
	private ResetPerspectiveStartup startup;

	ResetPerspectiveRunnable(ResetPerspectiveStartup startup) {
	}

	@Override
	public void run() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
    	IWorkbenchPage activePage = RalletixUi.getActiveWorkbenchPage();
    	IPerspectiveDescriptor currentPerspective = activePage.getPerspective();
		
    	// A null perspective counts as "not Routers", which avoids calling getId on null.
    	if (currentPerspective == null || !currentPerspective.getId().equals("com.ralletix.ui.perspectives.Routers"))
    		activePage.setPerspective(workbench.getPerspectiveRegistry().findPerspectiveWithId(
    				"com.ralletix.ui.perspectives.Routers"));
    	activePage.resetPerspective();
    	// Clearing the flag after the reset stops ResetPerspectiveStartup from scheduling it again
    	// on the next start.
    	RalletixUi.getDefault().getPreferenceStore().setValue("ResetPerspective", false);
	}

}
