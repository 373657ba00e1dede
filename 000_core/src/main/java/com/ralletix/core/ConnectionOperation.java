package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Work done on a connection of a router. While the operation runs, its connection manager gives
 * it sole use of the connection and listens to it for an early release; the operation is its own
 * connection interest.
 *
 * @param <T> the type of the result
 * @param <C> the type of connection
 */
public interface ConnectionOperation<T, C extends Connection> extends ConnectionInterest<C> {

	/**
	 * @param listener the listener to tell when the operation releases its connection
	 */
	void addListener(ConnectionListener listener);

	/**
	 * @param listener the listener to stop telling
	 */
	void removeListener(ConnectionListener listener);

	/**
	 * Runs the operation.
	 *
	 * @param connection the connection, used by this operation alone until it returns or releases it
	 * @param monitor the progress monitor, or <code>null</code>
	 * @return the result
	 */
	T execute(C connection, IProgressMonitor monitor);
}
