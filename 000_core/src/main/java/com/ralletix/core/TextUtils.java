package com.ralletix.core;

/**
 * Splits and trims terminal output. A line ends with a newline, a carriage return, or both
 * ("\r\n").
 */
public final class TextUtils {

	private TextUtils() {
	}

	/**
	 * @param text the text
	 * @return the text after the last line break, or the whole text if it has none; for example
	 *         "foo\r\nuser@host:~$ " gives "user@host:~$ "
	 */
	public static String lastLine(String text) {
		return text.substring(lastLineStart(text));
	}

	/**
	 * @param text the text
	 * @return the text before the last line break, without that break; an empty string if the text
	 *         has no line break. For example "foo\r\nbar\r\n$ " gives "foo\r\nbar"
	 */
	public static String stripLastLine(String text) {
		int end = lastLineStart(text);
		// The '\n' is removed first and then a '\r'. This strips a "\r\n" pair as well as a lone
		// '\r' or '\n'.
		if (end > 0 && text.charAt(end - 1) == '\n') {
			end--;
		}
		if (end > 0 && text.charAt(end - 1) == '\r') {
			end--;
		}
		return text.substring(0, end);
	}

	/**
	 * @param text the text
	 * @return the text without leading and trailing whitespace
	 */
	public static CharSequence trim(CharSequence text) {
		int start = 0;
		int end = text.length();
		// Uses Character.isWhitespace, so text that is all whitespace gives an empty sequence.
		while (start < end && Character.isWhitespace(text.charAt(start))) {
			start++;
		}
		while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return text.subSequence(start, end);
	}

	/**
	 * @return the index just after the last line break, or 0 if there is none
	 */
	private static int lastLineStart(String text) {
		// Takes whichever break comes later. "a\r\nb" gives max(2, 1) + 1 = 3, and no break gives
		// -1 + 1 = 0.
		return Math.max(text.lastIndexOf('\n'), text.lastIndexOf('\r')) + 1;
	}
}
