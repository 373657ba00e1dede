package com.ralletix.core;

/**
 * The router cannot be reached (unknown host, refused or timed out connection), so it can only
 * be worked on offline. It is the failure kept by an {@link OfflineCliConnection}.
 */
public class OfflineException extends ConnectionException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message definition, usually a {@link ConnectionMessage}
	 * @param cause the underlying failure
	 * @param params the values for the placeholders of the message texts
	 */
	public OfflineException(HelpableMessage message, Throwable cause, Object... params) {
		// There is no constructor without a cause; callers pass null when there is none. It is
		// still caught as a ConnectionException.
		super(message, cause, params);
	}
}
