/*
 * Shows the help topic held in the page's helpContextId when the Additional help link is clicked.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.PlatformUI;

import com.ralletix.core.Strings;

class DiscoveryHelpLinkListener extends SelectionAdapter {
	private RouterDiscoveryPage page;

	/*package*/DiscoveryHelpLinkListener(RouterDiscoveryPage page) {
		this.page = page;
	}

	public void widgetSelected(SelectionEvent e) {
		// The id is set by showDiscoveryResults only when the router ID error carries a help
		// context.
		if (Strings.isNotEmpty(page.helpContextId)) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(page.helpContextId);
		}
	}
}
