package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A reason to hold a connection of a router open. A connection manager shares one open
 * connection among all the interests it matches, and closes it when the last interest is
 * dropped.
 *
 * @param <C> the type of connection
 */
public interface ConnectionInterest<C extends Connection> {

	/**
	 * @param connection an open connection of the router
	 * @param monitor the progress monitor, or <code>null</code>
	 * @return <code>true</code> if the connection serves this interest, so it is shared rather than
	 *         a new one opened
	 */
	boolean matches(C connection, IProgressMonitor monitor);

	/**
	 * @param device the router's device, or <code>null</code> if not known yet
	 * @return <code>true</code> if an offline connection of the device serves this interest, so it
	 *         may fall back to one when the router cannot be reached
	 */
	boolean appliesTo(DeviceHandle device);
}
