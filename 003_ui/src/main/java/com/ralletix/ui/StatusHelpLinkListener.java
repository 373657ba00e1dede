/*
 * Handles clicks on the panel's Help link by opening the help context of the exception last passed
 * to showException. Nothing happens when that exception had no help, because helpableException is
 * then null.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StatusHelpLinkListener extends SelectionAdapter {
	private StatusPanel panel;

	StatusHelpLinkListener(StatusPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (panel.helpableException != null) {
			String helpId = panel.helpableException.getHelpContextId();
			HelpDisplay.displayHelp2(helpId);
		}
	}


}
