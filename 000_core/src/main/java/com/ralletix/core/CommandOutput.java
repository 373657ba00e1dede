package com.ralletix.core;

/**
 * The output a {@link ShellConnection} read for one command, up to and including the prompt that
 * ended it.
 */
public class CommandOutput {

	private final String commandLine;

	/**
	 * The prompt that ended the command is part of this text.
	 */
	private final String outputText;

	/**
	 * @param commandLine the command the output answers
	 * @param outputText the text read, as the output filter left it
	 */
	public CommandOutput(String commandLine, String outputText) {
		this.commandLine = commandLine;
		this.outputText = outputText;
	}

	/**
	 * @return the command the output answers
	 */
	public String getCommandLine() {
		return commandLine;
	}

	/**
	 * @return the text read, ending with the prompt
	 */
	public String getOutputText() {
		return outputText;
	}

	@Override
	public String toString() {
		// Joins the command and its output; the output may run over several lines.
		return commandLine + ": " + outputText; //$NON-NLS-1$
	}
}
