package com.ralletix.core;

/**
 * The characters a terminal sends to end a line typed by the user.
 */
public enum LineEnding {
	/**
	 * The Enter key: a carriage return, which the remote terminal turns into a new line.
	 */
	ENTER("\r"); //$NON-NLS-1$

	/**
	 * Only a carriage return, without a line feed, because the remote terminal makes the new line
	 * itself.
	 */
	private final String message;

	LineEnding(String message) {
		this.message = message;
	}

	/**
	 * @return the characters to send
	 */
	public String getMessage() {
		return message;
	}
}
