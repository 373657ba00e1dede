package com.ralletix.core;

import java.lang.reflect.InvocationTargetException;

/**
 * Gives the text of an exception for messages, status lines and logs.
 */
public final class ExceptionFormatter {

	private ExceptionFormatter() {
	}

	/**
	 * Returns the text of an exception:
	 * <ul>
	 * <li>the short message of a {@link CoreErrorAdapter} (a {@link MessageException});</li>
	 * <li>the text of the cause for an {@link InvocationTargetException}, for an exception without
	 * message and for an exception whose message is only its cause's description (as
	 * <code>new RuntimeException(cause)</code> makes it);</li>
	 * <li>otherwise the exception's message, or its class name when it has no message.</li>
	 * </ul>
	 *
	 * @param t the exception
	 * @return the text
	 */
	public static String format(Throwable t) {
		if (t instanceof CoreErrorAdapter) {
			return ((CoreErrorAdapter) t).getShortMessage();
		}
		Throwable cause = t.getCause();
		// This unwraps the exception thrown by a reflectively called method.
		if (t instanceof InvocationTargetException && cause != null) {
			return format(cause);
		}
		String message = t.getLocalizedMessage();
		if (Strings.isEmpty(message)) {
			// The cause != t check stops recursion on an exception that names itself as its cause.
			return cause != null && cause != t ? format(cause) : t.getClass().getSimpleName();
		}
		// This matches the message that new RuntimeException(cause) builds from cause.toString(),
		// so the cause's own text is used instead.
		if (cause != null && cause != t && message.equals(cause.toString())) {
			return format(cause);
		}
		return message;
	}

	/**
	 * Finds the first exception in the cause chain, beginning with <code>t</code>, that provides
	 * formatted message texts and help.
	 *
	 * @param t the exception, may be <code>null</code>
	 * @return the adapter, or <code>null</code> if there is none in the chain
	 */
	public static CoreErrorAdapter adapt(Throwable t) {
		// The outermost adapter in the chain wins.
		for (Throwable current = t; current != null; current = current.getCause()) {
			if (current instanceof CoreErrorAdapter) {
				return (CoreErrorAdapter) current;
			}
		}
		return null;
	}
}
