package com.ralletix.core;

/**
 * A connection to a router or host could not be made, was lost, or could not be waited for.
 */
public class ConnectionException extends MessageException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message definition, usually a {@link ConnectionMessage}
	 * @param params the values for the placeholders of the message texts
	 */
	public ConnectionException(HelpableMessage message, Object... params) {
		super(message, params);
	}

	/**
	 * @param message the message definition, usually a {@link ConnectionMessage}
	 * @param cause the underlying failure
	 * @param params the values for the placeholders of the message texts
	 */
	public ConnectionException(HelpableMessage message, Throwable cause, Object... params) {
		// A Throwable given right after the message binds here as the cause, not as a placeholder
		// value.
		super(message, cause, params);
	}
}
