/*
 * Answers a help request on a discovery results table by showing router properties help for the
 * selected connection method, as double-clicking does.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;

class TableHelpListener implements HelpListener {
	private final TableViewer viewer;

	/*package*/TableHelpListener(RouterDiscoveryPage page, TableViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void helpRequested(HelpEvent e) {
		RouterDiscoveryPage.showPropertiesHelp(viewer);
	}
}
