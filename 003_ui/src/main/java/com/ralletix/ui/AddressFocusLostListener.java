/*
 * One-shot focus listener: when the address field loses focus, it reattaches the standard
 * selection handler and then removes itself from the field.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class AddressFocusLostListener extends FocusAdapter {

	private RouterConnectionSection connectionSection;

	AddressFocusLostListener(RouterConnectionSection connectionSection) {
		this.connectionSection = connectionSection;
	}

	public void focusLost(FocusEvent e) {
		TextSelectionHandler.attach(connectionSection.addressText);
		connectionSection.addressText.removeFocusListener(this);
	}
}
