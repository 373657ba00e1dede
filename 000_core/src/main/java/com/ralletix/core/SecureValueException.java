package com.ralletix.core;

/**
 * Thrown when a value cannot be read from secure storage.
 */
public class SecureValueException extends PropertyAccessException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 * @param params property key and secure storage id
	 */
	public SecureValueException(SecureValueMessage message, Object... params) {
		// The params fill the message's placeholders in order: property key first, then secure
		// storage id.
		super(message, params);
	}
}
