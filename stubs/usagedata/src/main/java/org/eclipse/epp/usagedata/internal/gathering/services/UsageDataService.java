/*
 * Stand-in for the usage data collector's service, which no registry here serves.
 * It starts the monitors that bundles contribute and appends every event it is given to a file.
 */
package org.eclipse.epp.usagedata.internal.gathering.services;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.epp.usagedata.internal.gathering.monitors.UsageMonitor;

public class UsageDataService {

	public static final String MONITORS_EXTENSION_POINT = "org.eclipse.epp.usagedata.gathering.monitors"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "org.eclipse.epp.usagedata.gathering"; //$NON-NLS-1$

	private final File eventFile;

	private final List<UsageMonitor> monitors = new ArrayList<>();

	/**
	 * @param eventFile the file that each event is appended to, one line an event:
	 *            what, kind, description, bundle, time (milliseconds), comma separated and quoted
	 */
	public UsageDataService(File eventFile) {
		this.eventFile = eventFile;
	}

	/** Creates and starts every monitor contributed to {@link #MONITORS_EXTENSION_POINT}. */
	public synchronized void startMonitoring() {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(MONITORS_EXTENSION_POINT)) {
			try {
				UsageMonitor monitor = (UsageMonitor) element.createExecutableExtension("class"); //$NON-NLS-1$
				monitor.startMonitoring(this);
				monitors.add(monitor);
			} catch (CoreException | RuntimeException e) {
				Platform.getLog(getClass()).log(new Status(IStatus.ERROR, PLUGIN_ID,
						"Usage monitor " + element.getAttribute("class") + " did not start", e)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	public synchronized void stopMonitoring() {
		for (UsageMonitor monitor : monitors) {
			monitor.stopMonitoring();
		}
		monitors.clear();
	}

	public synchronized void recordEvent(String what, String kind, String description, String bundleId) {
		String line = String.join(",", quote(what), quote(kind), quote(description), quote(bundleId), //$NON-NLS-1$
				Long.toString(System.currentTimeMillis())) + "\n"; //$NON-NLS-1$
		eventFile.getParentFile().mkdirs();
		try (Writer writer = new FileWriter(eventFile, StandardCharsets.UTF_8, true)) {
			writer.write(line);
		} catch (IOException e) {
			System.err.println("Usage event not recorded: " + e); //$NON-NLS-1$
		}
	}

	public File getEventFile() {
		return eventFile;
	}

	private static String quote(String value) {
		if (value == null) {
			return ""; //$NON-NLS-1$
		}
		return '"' + value.replace("\"", "\"\"").replace("\n", "\\n") + '"'; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
