package com.ralletix.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Static helpers for strings: emptiness tests, comparison, quoting, splitting into lines and
 * joining.
 */
public final class Strings {

	private Strings() {
	}

	/**
	 * @param s the text, may be <code>null</code>
	 * @return <code>true</code> if the text is <code>null</code> or has no characters
	 */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	/**
	 * @param s the text, may be <code>null</code>
	 * @return <code>true</code> if the text has at least one character
	 */
	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}

	/**
	 * @param s the text, may be <code>null</code>
	 * @return <code>true</code> if the text is <code>null</code>, empty or whitespace only
	 */
	public static boolean isWhitespace(CharSequence s) {
		// A null text counts as white space only.
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				if (!Character.isWhitespace(s.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Compares two strings, either of which may be <code>null</code>.
	 *
	 * @return <code>true</code> if both are <code>null</code> or equal
	 */
	public static boolean equal(String a, String b) {
		return Objects.equals(a, b);
	}

	/**
	 * Compares two values by their string forms; <code>null</code> equals only <code>null</code>.
	 * An expression argument "true" thus matches a Boolean attribute, "3" an Integer one.
	 *
	 * @param expected the expected value
	 * @param value the actual value
	 * @return <code>true</code> if both are <code>null</code> or their string forms are equal
	 */
	public static boolean valueEquals(Object expected, Object value) {
		if (expected == null || value == null) {
			// Two nulls are equal; exactly one null is not.
			return expected == value;
		}
		// String forms are compared by case, so "3" equals Integer 3 but "TRUE" does not equal
		// Boolean true.
		return expected.toString().equals(value.toString());
	}

	/**
	 * @return the line separator of the platform
	 */
	public static String lineSeparator() {
		return System.lineSeparator();
	}

	/**
	 * @param s the text
	 * @return the text in double quotes
	 */
	public static String quote(String s) {
		// A null text gives "null" in quotes.
		return '"' + s + '"';
	}

	/**
	 * Splits a text into its lines (any of \r\n, \r and \n ends a line).
	 *
	 * @param text the text
	 * @param skipBlank whether lines are trimmed and blank lines left out
	 * @return the lines; empty when <code>skipBlank</code> is set and every line is blank
	 */
	public static String[] split(String text, boolean skipBlank) {
		// "\r\n" is tried first so it counts as one break and not two. The limit of -1 keeps
		// trailing empty lines, e.g. "a\n" gives "a" and "".
		String[] lines = text.split("\r\n|\r|\n", -1); //$NON-NLS-1$
		if (!skipBlank) {
			return lines;
		}
		List<String> result = new ArrayList<String>(lines.length);
		for (String line : lines) {
			String trimmed = line.trim();
			if (trimmed.length() > 0) {
				result.add(trimmed);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Turns a text into a single line for labels: each line break, with the whitespace around it,
	 * and each tab becomes one space.
	 *
	 * @param text the text, not <code>null</code>
	 * @return the single-line text
	 */
	public static String toDisplayText(String text) {
		// For example "a \r\n\tb" becomes "a b". Other runs of spaces are kept as they are.
		return text.replaceAll("[ \t]*(\r\n|\r|\n)[ \t]*", " ").replace('\t', ' '); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Joins values into one text, e.g. <code>join(list, null, ", ", " and ", null, null)</code> gives
	 * "a, b and c".
	 *
	 * @param values the values; <code>char[]</code> values are taken as text, others by
	 *            {@link String#valueOf(Object)}
	 * @param prefix put before the values when there is at least one, or <code>null</code>
	 * @param separator put between two values
	 * @param lastSeparator put between the last two values; <code>null</code> to use
	 *            <code>separator</code>
	 * @param suffix put after the values when there is at least one, or <code>null</code>
	 * @param emptyText the result when there are no values; <code>null</code> gives ""
	 * @return the joined text
	 */
	public static String join(Iterable<?> values, String prefix, String separator, String lastSeparator,
			String suffix, String emptyText) {
		Iterator<?> it = values.iterator();
		if (!it.hasNext()) {
			return emptyText == null ? "" : emptyText; //$NON-NLS-1$
		}
		StringBuilder result = new StringBuilder();
		if (prefix != null) {
			result.append(prefix);
		}
		result.append(text(it.next()));
		while (it.hasNext()) {
			Object value = it.next();
			// The last separator goes only before the final value, so two values give "a and b".
			result.append(!it.hasNext() && lastSeparator != null ? lastSeparator : separator);
			result.append(text(value));
		}
		if (suffix != null) {
			result.append(suffix);
		}
		return result.toString();
	}

	private static String text(Object value) {
		// A char[] would otherwise go to String.valueOf(Object) and print as an array reference,
		// not as its text.
		return value instanceof char[] ? new String((char[]) value) : String.valueOf(value);
	}
	/**
	 * Marks the typed words of {@code typed} in {@code label}: each typed word, in order, is
	 * looked for at the start of the following words of the label (ignoring case); a "*" stands
	 * for any words. The label's text up to the last word found is appended to {@code result},
	 * with the matched beginnings marked. For example "int eth" in "interface eth0 mtu" gives
	 * "interface eth0" with "int" and "eth" marked.
	 *
	 * @param label  the full text, e.g. a command path
	 * @param typed  the words typed
	 * @param result receives the marked prefix of the label
	 */
	public static void markMatches(String label, String typed, MarkedString<?> result) {
		int position = 0;
		// Blank typed text gives one empty word, which is skipped, so nothing is appended.
		for (String word : typed.trim().split("\\s+")) { //$NON-NLS-1$
			// A skipped "*" lets the next word be found any number of words further on.
			if (word.isEmpty() || "*".equals(word)) { //$NON-NLS-1$
				continue;
			}
			int found = -1;
			// The search starts where the last matched word ended, so the typed words match in
			// order and never twice on the same label word.
			for (int start = position; start < label.length(); start++) {
				// Only the start of a label word counts, so "eth" does not match inside "veth0".
				boolean wordStart = start == 0 || Character.isWhitespace(label.charAt(start - 1));
				if (wordStart && label.regionMatches(true, start, word, 0, word.length())) {
					found = start;
					break;
				}
			}
			if (found < 0) {
				// Once a word is not found, marking stops; what was appended so far stays, and the
				// rest of the label is left out.
				return;
			}
			int end = found;
			while (end < label.length() && !Character.isWhitespace(label.charAt(end))) {
				end++;
			}
			// The text between matches, such as spaces and words passed over, goes in unmarked.
			result.append(label.substring(position, found));
			result.appendMarked(label.substring(found, found + word.length()));
			// The rest of the matched label word goes in unmarked, e.g. "erface" after "int". Text
			// after the last match, such as " mtu", is never appended.
			result.append(label.substring(found + word.length(), end));
			position = end;
		}
	}
}
