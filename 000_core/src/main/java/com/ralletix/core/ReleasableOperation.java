package com.ralletix.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An operation that may give up the use of its connection before it finishes, telling the
 * listeners attached to it (the connection manager's lease).
 *
 * @param <T> the type of the result
 * @param <C> the type of the connection
 */
public abstract class ReleasableOperation<T, C extends Connection> implements ConnectionOperation<T, C> {

	/**
	 * Copy-on-write lets listeners be added or removed while releaseConnection is telling them,
	 * even from another thread. Each call tells every listener again.
	 */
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
	 * may use it: tells the listeners.
	 */
	protected void releaseConnection() {
		for (ConnectionListener listener : listeners) {
			listener.release();
		}
	}
}
