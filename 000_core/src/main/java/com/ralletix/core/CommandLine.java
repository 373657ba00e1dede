package com.ralletix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A command line typed by the user, split into its words; a quoted text is one word.
 */
public class CommandLine {

	private final String text;

	/**
	 * @param text the command line
	 */
	public CommandLine(String text) {
		this.text = text;
	}

	/**
	 * @return the words of the line, quotes removed
	 */
	public String[] getTokens() {
		List<String> tokens = new ArrayList<>();
		StringBuilder current = null;
		boolean quoted = false;
		for (char c : text.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				// A quote starts a word even with nothing between the quotes, so "" gives an empty
				// word; a quote inside a word joins both parts, so a"b c" gives ab c.
				if (current == null) {
					current = new StringBuilder();
				}
			} else if (Character.isWhitespace(c) && !quoted) {
				if (current != null) {
					tokens.add(current.toString());
					current = null;
				}
			} else {
				if (current == null) {
					current = new StringBuilder();
				}
				current.append(c);
			}
		}
		// The last word has no whitespace after it, so it is added here.
		if (current != null) {
			tokens.add(current.toString());
		}
		return tokens.toArray(new String[0]);
	}
}
