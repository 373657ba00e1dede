package com.ralletix.core;

/**
 * Asks the user a question or shows a message, on behalf of core code that has no user interface
 * of its own (for example the SSH host key checks).
 */
public interface UserPrompter {

	/**
	 * Asks a yes/no question and waits for the answer.
	 *
	 * @param message the question
	 * @return <code>true</code> if the user answered yes
	 */
	boolean promptYesNo(String message);

	/**
	 * Shows a message and waits until the user has seen it.
	 *
	 * @param message the message
	 */
	void showMessage(String message);
}
