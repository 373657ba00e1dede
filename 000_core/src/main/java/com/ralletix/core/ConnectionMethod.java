package com.ralletix.core;

/**
 * A way of connecting to a router: a CLI connection method or a file transfer method.
 */
public interface ConnectionMethod extends ConnectionItem, Labeled {

	/**
	 * @return the suffix of the help context of the method's router properties
	 */
	String getHelpSuffix();

	/**
	 * @return the router property (and preference) that holds the method's port, or
	 *         <code>null</code> if the method has no port of its own
	 */
	String getPortProperty();

	/**
	 * @return the port used when neither the router nor the preferences give one
	 */
	int getDefaultPort();
}
