/*
 * Stand-in for the usage data collector's bundle activator, which no registry here serves.
 * Keeps the one UsageDataService, writing to usagedata.csv in this bundle's state location;
 * UsageDataStartup starts its monitors when the workbench starts.
 */
package org.eclipse.epp.usagedata.internal.gathering;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.epp.usagedata.internal.gathering.services.UsageDataService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class UsageDataCollector implements BundleActivator {

	private static UsageDataService service;

	@Override
	public void start(BundleContext context) {
		File state = Platform.getStateLocation(context.getBundle()).toFile();
		service = new UsageDataService(new File(state, "usagedata.csv")); //$NON-NLS-1$
	}

	@Override
	public void stop(BundleContext context) {
		service.stopMonitoring();
		service = null;
	}

	public static UsageDataService getService() {
		return service;
	}
}
