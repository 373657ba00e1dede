package com.ralletix.core;

/**
 * Listens to a running {@link ConnectionOperation}: the connection manager's lease on the
 * connection, which the operation releases when it no longer needs the connection, before it
 * finishes running.
 */
public interface ConnectionListener {

	/**
	 * Gives up the operation's use of the connection, so other operations may use it.
	 */
	void release();
}
