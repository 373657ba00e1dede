package com.ralletix.core;

/**
 * Holds the texts of a {@link HelpableMessage}: the full message, an optional short message and
 * an optional help context id. Without a short message the full message serves as the short one.
 */
public class MessageDetails {

	private final String message;

	/**
	 * Null means no short message was given. Only getShortMessage substitutes the full message.
	 */
	private final String shortMessage;

	private final String helpContextId;

	/**
	 * Creates details with only a full message.
	 *
	 * @param message the full message
	 */
	public MessageDetails(String message) {
		// Without a help context id, getHelpContextId returns null.
		this(message, null, null);
	}

	/**
	 * Creates details.
	 *
	 * @param message the full message
	 * @param shortMessage the short message, or <code>null</code> to use the full message
	 * @param helpContextId the help context id, or <code>null</code>
	 */
	public MessageDetails(String message, String shortMessage, String helpContextId) {
		// A null message is accepted. getShortMessage then returns null as well when no short
		// message is given.
		this.message = message;
		this.shortMessage = shortMessage;
		this.helpContextId = helpContextId;
	}

	/**
	 * @return the full message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the short message, or the full message when no short message was given
	 */
	public String getShortMessage() {
		// An empty short message is kept as it is; only null falls back to the full message.
		return shortMessage != null ? shortMessage : message;
	}

	/**
	 * @return the help context id, or <code>null</code>
	 */
	public String getHelpContextId() {
		return helpContextId;
	}
}
