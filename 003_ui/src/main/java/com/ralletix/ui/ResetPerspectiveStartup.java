/*
 * When the ResetPerspective preference is true, queues ResetPerspectiveRunnable on the display
 * thread at workbench startup, because the reset touches UI.
 */
package com.ralletix.ui;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

public class ResetPerspectiveStartup implements IStartup {

	@Override
	public void earlyStartup() {
		if (RalletixUi.getDefault().getPreferenceStore().getBoolean(
				"ResetPerspective"))
			PlatformUI.getWorkbench().getDisplay().asyncExec(new ResetPerspectiveRunnable(this));
	}

}
