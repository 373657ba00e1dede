package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Supplies the monitor to which a long operation reports its progress.
 */
public interface ProgressMonitorProvider {

	/**
	 * @return the progress monitor, never <code>null</code>
	 */
	IProgressMonitor getProgressMonitor();
}
