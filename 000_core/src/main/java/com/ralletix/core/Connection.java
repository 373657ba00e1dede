package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A connection to a router or host (a CLI session or a file transfer connection), as the
 * connection managers keep it: shared by the interests it serves, closed when the last one is
 * dropped, and replaced when it has gone stale.
 */
public interface Connection {

	/**
	 * @return <code>true</code> if the connection does not reach the router but works on what is
	 *         known of it offline
	 */
	boolean isOfflineOnly();

	/**
	 * @return <code>true</code> if the connection broke without being closed, so it must not be
	 *         used again
	 */
	boolean isStale();

	/**
	 * @return <code>true</code> once the connection is closed or disconnected
	 */
	boolean isClosed();

	/**
	 * Ends the session in the orderly way (e.g. logs out), waiting up to
	 * {@link ConnectionSettings#disconnectTimeoutMillis} for the host.
	 *
	 * @param monitor the progress monitor, or <code>null</code>
	 */
	void close(IProgressMonitor monitor);

	/**
	 * Drops the connection at once; does nothing if it is already dropped.
	 */
	void disconnect();
}
