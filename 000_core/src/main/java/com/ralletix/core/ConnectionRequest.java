package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A request run on a router's CLI session through the router's {@link DeviceAccess}, such as a
 * keep-alive or reading the commit history. It is served by any open session, and by an offline
 * connection too: the device works on what is known of the router offline. A request that needs
 * the session no longer can release it before it finishes.
 *
 * @param <T> the type of the result
 */
public abstract class ConnectionRequest<T> extends ReleasableOperation<T, CommitConfirmSource> {

	/**
	 * Runs the request.
	 *
	 * @param source the session, used by this request alone until it returns or releases it
	 * @param monitor the progress monitor, or <code>null</code>
	 * @return the result
	 */
	public abstract T executeOn(CommitConfirmSource source, IProgressMonitor monitor);

	/**
	 * @param source an open session of the router
	 * @param monitor the progress monitor, or <code>null</code>
	 * @return <code>true</code> if the request can run on the session: by default if it is not
	 *         closed
	 */
	public boolean isApplicable(CommitConfirmSource source, IProgressMonitor monitor) {
		// A closed session is never offered to the request; subclasses can narrow this further.
		return !source.isClosed();
	}

	/**
	 * The manager asks matches, while a request's own rule lives in isApplicable.
	 */
	@Override
	public boolean matches(CommitConfirmSource connection, IProgressMonitor monitor) {
		return isApplicable(connection, monitor);
	}

	/**
	 * @return <code>true</code>: the device is handed the offline connection
	 */
	@Override
	public boolean appliesTo(DeviceHandle device) {
		// Always true, so the request also runs when the router is offline.
		return true;
	}

	@Override
	public T execute(CommitConfirmSource connection, IProgressMonitor monitor) {
		// The connection manager's entry point; subclasses implement executeOn instead.
		return executeOn(connection, monitor);
	}
}
