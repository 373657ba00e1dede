package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A command entry that runs a line on the router's CLI session, as an operation of the router's
 * {@link DeviceAccess}: it needs the router, so only an open session serves it, never an offline
 * connection.
 */
public abstract class SessionCommand extends CommandEntry implements ConnectionOperation<String, CommitConfirmSource> {

	/**
	 * @param commandName the command
	 * @param description a short description, or null
	 */
	protected SessionCommand(String commandName, String description) {
		super(commandName, description);
	}

	/** @return the line run on the session */
	protected abstract String getSessionLine();

	/**
	 * @return <code>true</code> if the session is open
	 */
	@Override
	public boolean matches(CommitConfirmSource connection, IProgressMonitor monitor) {
		// This only tells whether the session is still open; the line itself is checked when it
		// runs.
		return !connection.isClosed();
	}

	/**
	 * @return <code>false</code>: the command needs the router, so no offline connection serves it
	 */
	@Override
	public boolean appliesTo(DeviceHandle device) {
		// This always returns false, so an offline connection never serves the command.
		return false;
	}

	/**
	 * Runs its line on the router's session.
	 */
	@Override
	public String execute(CommitConfirmSource connection, IProgressMonitor monitor) {
		// The session's output for the line is the command's result.
		return connection.execute(getSessionLine(), monitor);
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
