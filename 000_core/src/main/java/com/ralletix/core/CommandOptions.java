package com.ralletix.core;

import java.util.regex.Pattern;

/**
 * Options for reading the output of commands.
 */
public final class CommandOptions {

	/**
	 * Terminal control sequences: CSI sequences (colours, cursor moves, modes such as bracketed
	 * paste), OSC sequences (window titles) and other two-character escapes.
	 */
	private static final Pattern CONTROL_SEQUENCES = Pattern.compile(
		"\u001B\\[[0-?]*[ -/]*[@-~]|\u001B\\][^\u0007\u001B]*(?:\u0007|\u001B\\\\)|\u001B[@-Z\\\\-_]"); //$NON-NLS-1$

	/**
	 * The filter for terminal output: removes terminal control sequences and carriage returns, so
	 * lines end with a plain newline.
	 */
	public static final OutputFilter DEFAULT_FILTER = output -> CONTROL_SEQUENCES.matcher(output)
		.replaceAll("").replace("\r", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private CommandOptions() {
	}
}
