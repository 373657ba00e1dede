/*
 * Select router button handler: hands each press to the jump host dialog, which opens the router
 * picker.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class JumpHostButtonListener extends SelectionAdapter {
	private JumpHostDialog dialog;

	JumpHostButtonListener(JumpHostDialog dialog) {
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent e) {
		dialog.chooseJumpHost();
	}
}
