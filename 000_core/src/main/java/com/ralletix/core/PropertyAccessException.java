package com.ralletix.core;

/**
 * Thrown when the value of a property cannot be read, for example a password that is missing
 * from secure storage.
 */
public class PropertyAccessException extends MessageException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message definition
	 * @param cause the underlying failure
	 * @param params the values for the placeholders of the message texts
	 */
	public PropertyAccessException(HelpableMessage message, Throwable cause, Object... params) {
		super(message, cause, params);
	}

	/**
	 * @param message the message definition
	 * @param params the values for the placeholders of the message texts
	 */
	public PropertyAccessException(HelpableMessage message, Object... params) {
		super(message, params);
	}
}
