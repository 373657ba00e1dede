package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A logged-in command interpreter on a host, with what was learnt about the user and the system
 * at login.
 */
public interface Shell {

	/**
	 * @return the name of the logged-in user, or <code>null</code> if it could not be queried
	 */
	String getUserName();

	/**
	 * @return the name of the host's system, or <code>null</code> if it could not be queried
	 */
	String getSystemName();

	/**
	 * @return the version of the host's operating system, or <code>null</code> if it could not be
	 *         queried
	 */
	String getOsVersion();

	/**
	 * @return the short message of the error that kept the user or system name from being
	 *         queried, or <code>null</code>
	 */
	String getUserInfoError();

	/**
	 * @return the short message of the error that kept the OS version from being queried, or
	 *         <code>null</code>
	 */
	String getOsVersionError();

	/**
	 * @return the host information queries of the shell's host
	 */
	AbstractQuery getHostInfo();

	/**
	 * Ends the session on the host.
	 *
	 * @param monitor the progress monitor
	 */
	void logout(IProgressMonitor monitor);
}
