package com.ralletix.core;

/**
 * Tells whether the output read from a device ends with a prompt, that is, the device waits for
 * the next command.
 */
public interface PromptPattern {

	/**
	 * @param output the output read so far
	 * @return <code>true</code> if the output ends with a prompt
	 */
	boolean matches(CharSequence output);
}
