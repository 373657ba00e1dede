package com.ralletix.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An operation on a router's file transfer connection, such as writing or reading a file. Any
 * open file transfer connection serves it; there is no offline file transfer.
 *
 * @param <T> the type of the result
 */
public abstract class TransferOperation<T> implements ConnectionOperation<T, FileTransfer> {

	private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void addListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Gives up the use of the connection while the operation is still running, so other operations
	 * may use it: tells the listeners (the connection manager's lease).
	 */
	protected void releaseConnection() {
		for (ConnectionListener listener : listeners) {
			listener.release();
		}
	}

	/**
	 * @return <code>true</code> if the connection is not closed
	 */
	@Override
	public boolean matches(FileTransfer connection, IProgressMonitor monitor) {
		return !connection.isClosed();
	}

	/**
	 * @return <code>false</code>: files cannot be transferred offline
	 */
	@Override
	public boolean appliesTo(DeviceHandle device) {
		return false;
	}
}
