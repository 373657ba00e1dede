/*
 * Stand-in for the usage data collector's start: starts the contributed monitors when the
 * workbench starts (org.eclipse.ui.startup).
 */
package org.eclipse.epp.usagedata.internal.gathering;

import org.eclipse.ui.IStartup;

public class UsageDataStartup implements IStartup {

	@Override
	public void earlyStartup() {
		UsageDataCollector.getService().startMonitoring();
	}
}
