/*
 * At workbench startup, if the InitializeLogView preference is true, queues OpenLogViewRunnable on
 * the display thread to bring up the Error Log view.
 */
package com.ralletix.ui;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

public class LogViewStartup implements IStartup {

	@Override
	public void earlyStartup() {
		if (RalletixUi.getDefault().getPreferenceStore().getBoolean(
				"InitializeLogView"))
			PlatformUI.getWorkbench().getDisplay().asyncExec(
					new OpenLogViewRunnable(this));
	}

}
