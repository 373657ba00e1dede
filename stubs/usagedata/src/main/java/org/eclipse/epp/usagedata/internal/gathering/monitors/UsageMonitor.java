/*
 * Stand-in for the usage data collector's monitor type, which no registry here serves.
 * Only the members that com.ralletix.usage.LogMonitor uses.
 */
package org.eclipse.epp.usagedata.internal.gathering.monitors;

import org.eclipse.epp.usagedata.internal.gathering.services.UsageDataService;

/**
 * A source of usage events, contributed to the extension point
 * org.eclipse.epp.usagedata.gathering.monitors and started with the service.
 */
public interface UsageMonitor {

	void startMonitoring(UsageDataService usageDataService);

	void stopMonitoring();
}
