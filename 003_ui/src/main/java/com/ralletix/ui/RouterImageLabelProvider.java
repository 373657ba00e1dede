package com.ralletix.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import com.ralletix.core.CliConnectionMethod;
import com.ralletix.core.ConnectionItem;
import com.ralletix.core.ConnectionResult;
import com.ralletix.core.CoreErrorAdapter;
import com.ralletix.core.FileTransferMethod;
import com.ralletix.core.Severity;

/**
 * Labels the "Result" column of the discovery results tables of {@link RouterDiscoveryPage}: for a
 * CLI connection or file transfer method the outcome of that method in the discovery run set in
 * {@link #router}, nothing for a method the run did not try.
 */
class RouterImageLabelProvider extends ColumnLabelProvider {

	/** The result of the last discovery run, or null before the first one. */
	ConnectionResult router;

	private final RouterDiscoveryPage page;

	/**
	 * @param page
	 *            the page showing the tables
	 */
	RouterImageLabelProvider(RouterDiscoveryPage page) {
		super();
		this.page = page;
	}

	@Override
	public String getText(Object element) {
		// Before the first run, for rows the run did not try, and for other element types, the
		// cell stays empty.
		if (router == null || !isTested(element)) {
			return ""; //$NON-NLS-1$
		}
		final CoreErrorAdapter error = errorOf(element);
		// The absence of an error counts as success. Otherwise the error's own message is shown.
		return error == null ? "Successful" : error.getMessage(); //$NON-NLS-1$
	}

	@Override
	public Image getImage(Object element) {
		if (router == null || !isTested(element)) {
			return null;
		}
		// Success shows the page's image. A failure shows the error severity image.
		return errorOf(element) == null ? page.successImage : Severities.getSeverityImage(Severity.ERROR);
	}

	private boolean isTested(Object element) {
		// The type check comes first, so only the two method types reach the cast to
		// ConnectionItem.
		return (element instanceof CliConnectionMethod || element instanceof FileTransferMethod)
				&& router.isTried((ConnectionItem) element);
	}

	private CoreErrorAdapter errorOf(Object element) {
		// Reached only after isTested, so router is set and the element is a ConnectionItem.
		return router.getError((ConnectionItem) element);
	}
}
