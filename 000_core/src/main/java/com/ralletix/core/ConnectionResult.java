package com.ralletix.core;

/**
 * The outcome of a connection test, per connection of the router.
 */
public interface ConnectionResult {

	/**
	 * @return the failure of the CLI connection, or <code>null</code> if it worked or was not tried
	 */
	CoreErrorAdapter getCliError();

	/**
	 * @return the failure of the file transfer connection, or <code>null</code> if it worked or was
	 *         not tried
	 */
	CoreErrorAdapter getFileTransferError();

	/**
	 * @param method a CLI connection or file transfer method
	 * @return whether the test tried that method
	 */
	boolean isTried(ConnectionItem method);

	/**
	 * @param method a CLI connection or file transfer method
	 * @return the failure of that method, or <code>null</code> if it worked or was not tried
	 */
	CoreErrorAdapter getError(ConnectionItem method);
}
