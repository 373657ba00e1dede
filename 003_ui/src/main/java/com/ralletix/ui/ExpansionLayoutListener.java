/*
 * Calls layout on a container whenever an expandable section is expanded or collapsed, so the
 * surrounding rows are arranged again around its new size.
 */
package com.ralletix.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;

class ExpansionLayoutListener extends ExpansionAdapter {

	private final Composite container;
	private MarkerPropertyPage page;
	
	ExpansionLayoutListener(MarkerPropertyPage page, Composite container) {
		this.container= container;
	}
	
	@Override
	public void expansionStateChanged(ExpansionEvent e) {
		container.layout();
	}
}
