/*
 * Double-clicking a discovery results table row shows router properties help for the selected
 * connection method, or the CLI topic when nothing is selected.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;

class TableDoubleClickListener implements IDoubleClickListener {
	private final TableViewer viewer;

	/*package*/TableDoubleClickListener(RouterDiscoveryPage page, TableViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		RouterDiscoveryPage.showPropertiesHelp(viewer);
	}
}
