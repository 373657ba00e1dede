/*
 * Clear button handler for the jump host dialog: resets the status and empties both the jump host
 * row and the connection path.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearButtonListener extends SelectionAdapter {
	private JumpHostDialog dialog;

	ClearButtonListener(JumpHostDialog dialog) {
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent e) {
		dialog.clearStatus();
		dialog.refreshChain(null);
	}
}
