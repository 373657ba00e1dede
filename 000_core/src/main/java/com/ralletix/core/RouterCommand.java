package com.ralletix.core;

/**
 * A command run on a router as it is (see {@link ExecutableCommand}), with the output it gave.
 */
public class RouterCommand extends ExecutableCommand {

	/**
	 * This stays null until setOutput is called, and each run's output replaces the last.
	 */
	private String output;

	/**
	 * @param commandName the command
	 * @param description a short description
	 */
	public RouterCommand(String commandName, String description) {
		super(commandName, description);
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
