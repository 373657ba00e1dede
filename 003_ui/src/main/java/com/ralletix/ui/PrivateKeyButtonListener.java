package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Respond to a {@link SelectionEvent} on the private key button.
 *
 */
class PrivateKeyButtonListener extends SelectionAdapter {
	/**
	 * The button group the listener is attached to.
	 */
	private SshButtonGroup sshButtons;

	/**
	 * Constructs the listener.
	 * @param sshButtons the button group the listener is attached to
	 */
	PrivateKeyButtonListener(SshButtonGroup sshButtons) {
		super();
		this.sshButtons = sshButtons;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Each press opens the same dialog, created once by the button group; open resets its
		// fields from the stored values.
		sshButtons.privateKeyDialog.open();
	}
}
