package com.ralletix.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Listener for selection events.
 */
class CheckSelectionListener implements SelectionListener {

	/**
	 * Constructs the listener.
	 * 
	 * @param wrapper the wrapper to notify
	 */
	CheckSelectionListener(
			final ContainerCheckedTreeViewerWrapper wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public void widgetDefaultSelected(final SelectionEvent event) {
		/*
		 * Disregard.
		 */
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		// Only check-box clicks count; plain selection of a row is ignored.
		if (event.detail == SWT.CHECK && event.item instanceof TreeItem)
			wrapper.onItemChecked((TreeItem) event.item);
	}

	/**
	 * The viewer to handle here.
	 */
	private ContainerCheckedTreeViewerWrapper wrapper;

}
