package com.ralletix.core;

import java.util.regex.Pattern;

/**
 * A prompt found by a regular expression in the last line of the output. The expression need not
 * match the whole line: it is found anywhere in it.
 */
public class RegexPrompt implements PromptPattern {

	private final Pattern pattern;

	/**
	 * @param pattern the expression looked for in the last line
	 */
	public RegexPrompt(Pattern pattern) {
		this.pattern = pattern;
	}

	@Override
	public boolean matches(CharSequence output) {
		// Taking only the last line keeps prompt-like text earlier in the output from matching.
		// find allows anything before the prompt on that line.
		return pattern.matcher(TextUtils.lastLine(output.toString())).find();
	}

	@Override
	public String toString() {
		return pattern.pattern();
	}
}
