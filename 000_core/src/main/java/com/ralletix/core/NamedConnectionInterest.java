package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An interest in a router's CLI session held by some piece of work (a wizard, a dialog, the
 * outstanding commit confirms), named for the logs. Any open session serves it, an offline one
 * too. Interests are told apart by identity, not by name.
 */
public class NamedConnectionInterest implements ConnectionInterest<CommitConfirmSource>, ConflictRule {

	/**
	 * Only for logs. Equality is not overridden, so two interests with the same name stay
	 * distinct.
	 */
	private final String name;

	/**
	 * @param name the name of the work holding the interest
	 */
	public NamedConnectionInterest(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return <code>true</code> if the session is not closed
	 */
	@Override
	public boolean matches(CommitConfirmSource connection, IProgressMonitor monitor) {
		// Any session that is still open serves, an offline one included, until it is closed or
		// disconnected.
		return !connection.isClosed();
	}

	/**
	 * @return <code>true</code>: an offline connection holds the router as well
	 */
	@Override
	public boolean appliesTo(DeviceHandle device) {
		return true;
	}

	@Override
	public String toString() {
		return name;
	}
}
