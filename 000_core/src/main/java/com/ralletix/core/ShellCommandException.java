package com.ralletix.core;

/**
 * A command run in a shell session failed: it could not be sent, the host did not answer, or the
 * answer did not have the expected form.
 */
public class ShellCommandException extends MessageException {

	private static final long serialVersionUID = 1L;

	/**
	 * The value -1 means the host gave no position. Only the constructor taking an offset sets
	 * one.
	 */
	private int caretOffset = -1;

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

	/**
	 * @param caretOffset the position in the typed command where the host reported the error
	 * @param code the error
	 * @param params the values for the placeholders of the error's texts
	 */
	public ShellCommandException(int caretOffset, ShellErrorCode code, Object... params) {
		super(code, params);
		this.caretOffset = caretOffset;
	}

	/** @return true when the host reported where in the typed command the error is */
	public boolean hasCaretOffset() {
		// Zero is a real position, at the start of the typed command, so the test is for >= 0.
		return caretOffset >= 0;
	}

	/** @return the position in the typed command where the host reported the error, or -1 */
	public int getCaretOffset() {
		return caretOffset;
	}
}
