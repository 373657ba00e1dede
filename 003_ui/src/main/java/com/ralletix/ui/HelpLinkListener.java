/*
 * Opens help for the owning notification pane's current help context id when its help link is
 * selected, and does nothing if the id is empty.
 */
package com.ralletix.ui;

import com.ralletix.core.Strings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HelpLinkListener extends SelectionAdapter {
	
	private NotificationPane owner;
	HelpLinkListener(NotificationPane pane) {
		this.owner= pane;
	}
	
	@Override
	public void widgetSelected(SelectionEvent arg0) {
		synchronized (this.owner.lock) {
			if (Strings.isNotEmpty(this.owner.helpContextId)) {
				HelpDisplay.displayHelp2(this.owner.helpContextId);
			}
		}
	}

}
