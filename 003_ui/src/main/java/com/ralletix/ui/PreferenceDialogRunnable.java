/*
 * Runnable that opens the preference dialog on the external tools page, parented on the given
 * shell. It is queued for the display thread with asyncExec.
 */
package com.ralletix.ui;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

class PreferenceDialogRunnable implements Runnable {

	private ConfigureExternalToolsAction action;
	private final Shell shell;
	
	PreferenceDialogRunnable (ConfigureExternalToolsAction action, Shell shell) {
		this.shell = shell;
	}
	
	/**
	 * A new dialog is created on each run, with the external tools page preselected.
	 */
	@Override
	public void run() {
		PreferenceDialog dialog = 
			PreferencesUtil.createPreferenceDialogOn(
				shell, ExternalToolsPreferencePage.PAGE_ID, null, null);
		
		dialog.open();
	}
}
