package com.ralletix.core;

/**
 * An address given for a router is not a host name that resolves, nor an IP address.
 */
public class InvalidAddressException extends MessageException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param address the address as given
	 * @param cause the failure to resolve it, or <code>null</code>
	 */
	public InvalidAddressException(String address, Throwable cause) {
		// Only a failed name lookup counts as an unknown host. An empty address (null cause) or a
		// SecurityException is reported as an invalid address. The address is the message
		// parameter.
		super(cause instanceof java.net.UnknownHostException ? ConnectionMessage.UNKNOWN_HOST
				: ConnectionMessage.INVALID_ADDRESS, cause, address);
	}
}
