package com.ralletix.ui;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import com.ralletix.core.ConnectionResult;
import com.ralletix.core.FileTransferMethod;

/**
 * Rows of the file transfer table of {@link RouterDiscoveryPage}: the file transfer methods, once a
 * discovery result is the input.
 */
class VersionsContentProvider implements IStructuredContentProvider {

	/**
	 * @param page
	 *            the page showing the table
	 */
	VersionsContentProvider(RouterDiscoveryPage page) {
		super();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Any other input, null included, gives no rows. A discovery result always gives every
		// transfer method, whatever it holds.
		if (inputElement instanceof ConnectionResult) {
			return FileTransferMethod.values();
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
