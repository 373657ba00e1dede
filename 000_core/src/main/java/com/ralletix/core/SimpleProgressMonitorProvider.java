package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A provider whose monitor shows nothing; it only records cancellation.
 */
public class SimpleProgressMonitorProvider implements ProgressMonitorProvider {

	/**
	 * One monitor serves every caller, so once it is canceled it stays canceled for all later
	 * callers.
	 */
	private final IProgressMonitor monitor = new NullProgressMonitor();

	@Override
	public IProgressMonitor getProgressMonitor() {
		return monitor;
	}
}
