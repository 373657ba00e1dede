package com.ralletix.core;

/**
 * Thrown when the candidate configuration being edited is not valid, so that no changes can be
 * derived from it; the message says what is wrong.
 */
public class PopupContext extends MessageException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message definition
	 * @param cause the underlying failure
	 * @param params the values for the placeholders of the message texts
	 */
	public PopupContext(HelpableMessage message, Throwable cause, Object... params) {
		// Unchecked like every MessageException. Params fill the placeholders, and the full text
		// becomes the exception message.
		super(message, cause, params);
	}

	/**
	 * @param message the message definition
	 * @param params the values for the placeholders of the message texts
	 */
	public PopupContext(HelpableMessage message, Object... params) {
		// Without a cause; with no params the texts are used as they are.
		super(message, params);
	}
}
