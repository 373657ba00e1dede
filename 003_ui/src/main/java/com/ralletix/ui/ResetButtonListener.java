/*
 * Reset button handler: each press asks the router property page to reload its details from the
 * entered address.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetButtonListener extends SelectionAdapter {
	private RouterPropertyPage2 page;

	ResetButtonListener(RouterPropertyPage2 page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.reloadRouter();
	}
}
