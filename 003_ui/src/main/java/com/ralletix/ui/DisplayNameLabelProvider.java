package com.ralletix.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import com.ralletix.core.DisplayNameProvider;

/**
 * Labels the rows of a discovery results table of {@link RouterDiscoveryPage} with the display name
 * of the connection method each row is for.
 */
class DisplayNameLabelProvider extends ColumnLabelProvider {

	/**
	 * @param page
	 *            the page showing the table
	 */
	DisplayNameLabelProvider(RouterDiscoveryPage page) {
		super();
	}

	@Override
	public String getText(Object element) {
		// Elements without a display name are shown as they print.
		if (element instanceof DisplayNameProvider) {
			return ((DisplayNameProvider) element).getDisplayName();
		}
		// A null element shows as an empty cell rather than failing.
		return element == null ? "" : element.toString(); //$NON-NLS-1$
	}
}
