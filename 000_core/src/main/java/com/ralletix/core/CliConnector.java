package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Works out where and how to connect to a router's command line: the default (SSH) method, or a
 * device type that logs in its own way.
 */
public interface CliConnector {

	/**
	 * @param access the router's access
	 * @param monitor the progress monitor, or <code>null</code>
	 * @return where and how to connect to the router, with the jump hosts to go through
	 */
	ConnectionSpec resolveSpec(DeviceAccess access, IProgressMonitor monitor);
}
