package com.ralletix.core;

/**
 * A command run in a shell session failed: it could not be sent, the host did not answer, or the
 * answer did not have the expected form.
 */
public class ShellCommandException extends MessageException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param code the error
	 * @param cause the underlying failure
	 * @param params the values for the placeholders of the error's texts
	 */
	public ShellCommandException(ShellErrorCode code, Throwable cause, Object... params) {
		super(code, cause, params);
	}

	/**
	 * @param code the error
	 * @param params the values for the placeholders of the error's texts
	 */
	public ShellCommandException(ShellErrorCode code, Object... params) {
		super(code, params);
	}
}
