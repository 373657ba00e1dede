package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A command that is sent to the device as it is: its command line is its name followed by its
 * arguments. It is run on the router's CLI session as an operation of the router's {@link DeviceAccess}.
 */
public class ExecutableCommand extends CommandEntry implements ConnectionOperation<String, CommitConfirmSource> {

	private final String[] arguments;

	/**
	 * @param commandName the command
	 * @param description a short description
	 * @param arguments   the arguments given
	 */
	public ExecutableCommand(String commandName, String description, String... arguments) {
		super(commandName, description);
		this.arguments = arguments.clone();
		setComplete(true);
	}

	/** @return the line sent to the device */
	public String getCommandLine() {
		StringBuilder line = new StringBuilder(getCommandName());
		for (String argument : arguments) {
			line.append(' ').append(argument.contains(" ") ? '"' + argument + '"' : argument); //$NON-NLS-1$
		}
		return line.toString();
	}

	/**
	 * @return <code>true</code> if the session is open
	 */
	@Override
	public boolean matches(CommitConfirmSource connection, IProgressMonitor monitor) {
		return !connection.isClosed();
	}

	/**
	 * @return <code>false</code>: the command needs the router, so no offline connection serves it
	 */
	@Override
	public boolean appliesTo(DeviceHandle device) {
		return false;
	}

	/**
	 * Runs its command line on the router's session.
	 */
	@Override
	public String execute(CommitConfirmSource connection, IProgressMonitor monitor) {
		return connection.execute(getCommandLine(), monitor);
	}

	/**
	 * Nothing is kept: the command holds the session until it ends and never gives it up early, so
	 * no listener is ever told anything.
	 */
	@Override
	public void addListener(ConnectionListener listener) {
	}

	@Override
	public void removeListener(ConnectionListener listener) {
	}
}
