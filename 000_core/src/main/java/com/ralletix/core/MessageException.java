package com.ralletix.core;

/**
 * An exception described by a {@link HelpableMessage} (usually an enum constant such as
 * {@link CoreMessage}) and the parameters that fill the placeholders of its texts. The full
 * message is the exception message; the short message suits status lines and markers.
 */
public class MessageException extends RuntimeException implements CoreErrorAdapter {

	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized; the exception message, formatted from it at construction, is kept by
	 * Throwable instead.
	 */
	private final transient HelpableMessage message;

	private final Object[] params;

	/**
	 * Creates an exception with a cause.
	 *
	 * @param message the message definition
	 * @param cause the underlying failure
	 * @param params the values for the placeholders of the message texts
	 */
	public MessageException(HelpableMessage message, Throwable cause, Object... params) {
		// The full message is formatted once, here. The params are kept so that the short message
		// can be formatted on each call.
		super(format(message.getMessage(), params), cause);
		this.message = message;
		this.params = params;
	}

	/**
	 * Creates an exception.
	 *
	 * @param message the message definition
	 * @param params the values for the placeholders of the message texts
	 */
	public MessageException(HelpableMessage message, Object... params) {
		// The cast picks the constructor with a cause, so the null is not taken as a placeholder
		// value.
		this(message, (Throwable) null, params);
	}

	/**
	 * @return the message definition of this exception
	 */
	public HelpableMessage getHelpableMessage() {
		return message;
	}

	/**
	 * @return the short message with its placeholders filled
	 */
	@Override
	public String getShortMessage() {
		return format(message.getShortMessage(), params);
	}

	@Override
	public String getHelpContextId() {
		return message.getHelpContextId();
	}

	/**
	 * Fills the placeholders of a message text; a text without parameters is returned unchanged.
	 *
	 * @param text the message text
	 * @param params the parameters
	 * @return the formatted text
	 */
	static String format(String text, Object... params) {
		// Without params the text stays as it is, so a literal '%' survives. With params,
		// format("Host %s down", "r1") gives "Host r1 down", and a bad placeholder throws
		// IllegalFormatException.
		if (text == null || params == null || params.length == 0) {
			return text;
		}
		return String.format(text, params);
	}
}
