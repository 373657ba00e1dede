package com.ralletix.ui;

/**
 * Exception raised by the UI plug-in.
 *
 */
public class UiException extends com.ralletix.core.MessageException {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception with the given message.
	 *
	 * @param message The message
	 * @param nested A nested exception
	 * @param args Arguments to substitute into the message
	 */
	public UiException(UiMessage message, Throwable nested, Object... args) {
		super(message, nested, args);
	}

	/**
	 * Creates an exception with the given message.
	 *
	 * @param message The message
	 * @param args Arguments to substitute into the message
	 */
	public UiException(UiMessage message, Object... args) {
		super(message, args);
	}

	/**
	 * Creates an exception with the given message.
	 *
	 * @param message The message
	 * @param nested A nested exception
	 * @param args Arguments to substitute into the message
	 */
	protected UiException(com.ralletix.core.CoreMessage message, Throwable nested, Object... args) {
		super(message, nested, args);
	}

	/**
	 * Creates an exception with the given message.
	 *
	 * @param message The message
	 * @param args Arguments to substitute into the message
	 */
	protected UiException(com.ralletix.core.CoreMessage message, Object... args) {
		super(message, args);
	}

	/**
	 * Finds the first {@link OutOfMemoryError} in the exception chain, beginning with <code>throwable</code>, and builds an exception
	 * which includes a description of the OOM.  If there is no OOM exception in the chain, this method
	 * simply returns <code>throwable</code>.
	 *
	 * @param throwable The error/exception
	 * @return An exception, possibly an instance of {@link UiException}
	 */
	public static Throwable wrapOutOfMemory(Throwable throwable) {
		// Walks the cause chain from the outermost throwable; the wrapper keeps the original
		// throwable as its cause.
		for(Throwable cause = throwable; cause != null; cause = cause.getCause()) {
			if(cause instanceof OutOfMemoryError) {
				return new UiException(
					UiMessage.OUT_OF_MEMORY,
					throwable,
					com.ralletix.core.ExceptionFormatter.format(cause));
			}
			// Stops on a throwable that is its own cause, which would otherwise loop forever.
			if(cause.getCause() == cause) return throwable;
		}
		return throwable;
	}

}
