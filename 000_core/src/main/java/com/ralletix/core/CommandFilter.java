package com.ralletix.core;

/**
 * Chooses the commands a list shows.
 */
public interface CommandFilter {

	/**
	 * @param command a command
	 * @return true to show the command
	 */
	boolean accept(CommandEntry command);
}
