/*
 * Opens the preference dialog with the given page selected, parented to the given shell;
 * OpenPreferencesHandler runs it while the busy cursor is shown.
 */
package com.ralletix.ui;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

class ShowPreferenceDialogRunnable implements Runnable {

	private final Shell shell;
	private final String pageId;

	ShowPreferenceDialogRunnable(Shell shell, String pageId) {
		this.shell = shell;
		this.pageId = pageId;
	}

	@Override
	public void run() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, pageId, null, null);
		dialog.open();
	}

}
