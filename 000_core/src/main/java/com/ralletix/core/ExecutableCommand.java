package com.ralletix.core;

/**
 * A command that is sent to the device as it is: its command line is its name followed by its
 * arguments. It is run on the router's CLI session as an operation of the router's {@link DeviceAccess}.
 */
public class ExecutableCommand extends SessionCommand {

	private final String[] arguments;

	/**
	 * @param commandName the command
	 * @param description a short description
	 * @param arguments   the arguments given
	 */
	public ExecutableCommand(String commandName, String description, String... arguments) {
		super(commandName, description);
		// The array is copied, so later changes to the caller's array leave the command line as it
		// was.
		this.arguments = arguments.clone();
		setComplete(true);
	}

	/** @return the line sent to the device */
	public String getCommandLine() {
		StringBuilder line = new StringBuilder(getCommandName());
		for (String argument : arguments) {
			// Only a space triggers quoting. For example, name "show" with argument "a b" gives:
			// show "a b".
			line.append(' ').append(argument.contains(" ") ? '"' + argument + '"' : argument); //$NON-NLS-1$
		}
		return line.toString();
	}

	/** @return the command line */
	@Override
	protected String getSessionLine() {
		return getCommandLine();
	}
}
