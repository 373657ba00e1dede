package com.ralletix.core;

/**
 * A command run on a router, with the output it gave.
 */
public class RouterCommand extends CommandEntry {

	private String output;

	/**
	 * @param commandName the command
	 * @param description a short description
	 */
	public RouterCommand(String commandName, String description) {
		super(commandName, description);
		setComplete(true);
	}

	/** @return the output of the last run, or null before one */
	public String getOutput() {
		return output;
	}

	/** @param output the output of a run */
	public void setOutput(String output) {
		this.output = output;
	}
}
