/*
 * Opens help for a fixed help id through HelpDisplay.displayHelp2 each time the widget it listens
 * to is selected.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MarkerHelpLinkListener extends SelectionAdapter {

	private final String helpId;
	
	MarkerHelpLinkListener(String helpId) {
		this.helpId= helpId;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		HelpDisplay.displayHelp2(helpId);
	}
}
