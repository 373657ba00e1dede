package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Event handler to update user interface
 * when the <b>Discover details from the router</b>
 * checkbox is selected.
 */
class AutoDiscoverSelectionListener extends SelectionAdapter {
	private RouterDiscoveryPage page;

	/*package*/AutoDiscoverSelectionListener(RouterDiscoveryPage page) {
		this.page = page;
	}

	/**
	 * Refreshes the Next and Finish buttons, since canFinish follows the checkbox, then updates
	 * the tooltip and validation.
	 */
	public void widgetSelected(SelectionEvent e) {
		page.getRouterWizard().getContainer().updateButtons();
		page.updateAutoDiscoverState();
	}
}
