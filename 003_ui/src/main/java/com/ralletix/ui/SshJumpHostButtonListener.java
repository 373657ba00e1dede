package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Respond to a {@link SelectionEvent} on the jump host button.
 *
 */
class SshJumpHostButtonListener extends SelectionAdapter {
	/**
	 * The button group the listener is attached to.
	 */
	private SshButtonGroup sshButtons;

	/**
	 * Constructs the listener.
	 * @param sshButtons the button group the listener is attached to
	 */
	SshJumpHostButtonListener(SshButtonGroup sshButtons) {
		super();
		// The group's jumpHostDialog is read at each press, not here, so it only has to exist by
		// the first press.
		this.sshButtons = sshButtons;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Each press opens the same jump host dialog instance created by the button group in
		// createContents.
		sshButtons.jumpHostDialog.open();
	}
}
