package com.ralletix.core;

/**
 * A connection of a router that a {@link ConnectionTester} tests and reports on.
 */
public interface ConnectionItem {

	/**
	 * @return the name shown to the user, e.g. "SSH"
	 */
	String getDisplayName();
}
