package com.ralletix.core;

/**
 * Cleans the raw text a {@link ShellConnection} reads before its prompt is looked for and before
 * it is kept as the command's output.
 */
public interface OutputFilter {

	/**
	 * @param output the text read so far
	 * @return the text with what the filter removes taken out
	 */
	CharSequence filter(CharSequence output);
}
