package com.ralletix.ui;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import com.ralletix.core.CliConnectionMethod;
import com.ralletix.core.ConnectionResult;

/**
 * Rows of the CLI connection table of {@link RouterDiscoveryPage}: the CLI connection methods, once
 * a discovery result is the input.
 */
class CommitsContentProvider implements IStructuredContentProvider {

	/**
	 * @param page
	 *            the page showing the table
	 */
	CommitsContentProvider(RouterDiscoveryPage page) {
		super();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ConnectionResult) {
			// Any discovery result as input gives every CLI connection method as a row, whatever
			// the result holds; any other input, null included, gives no rows.
			return CliConnectionMethod.values();
		}
		return new Object[0];
	}

	@Override
	public void dispose() {
		// nothing to release
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// the rows depend on the input's type only
	}
}
