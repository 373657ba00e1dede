package com.ralletix.core;

/**
 * A connection test found a connection of a router that does not work; its short message suits
 * the status line of the test.
 */
public class ConnectionTestException extends MessageException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message definition, usually a {@link ConnectionMessage}
	 * @param cause the failure of the tested connection
	 * @param params the values for the placeholders of the message texts
	 */
	public ConnectionTestException(HelpableMessage message, Throwable cause, Object... params) {
		// The cause comes before the varargs, so the failure is never taken for a message
		// parameter.
		super(message, cause, params);
	}
}
