/*
 * A router marker page that shows only the inherited rows, adds no fields of its own, and has its
 * own help context id.
 */
package com.ralletix.ui;

import org.eclipse.swt.widgets.Composite;

public class RouterPropertyPage extends MarkerPropertyPage {

	@Override
	protected void addFields(Composite parent) {}

	@Override
	protected String getPropertiesId() {
		return "com.ralletix.ui.router_marker_properties";
	}
}
