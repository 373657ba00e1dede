package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The device editor's handle on one router: it reads what only the device's own commands can
 * tell (router id, model, commit history) through a session on the router, and reports messages
 * about the router to the {@link RouterSource} it is attached to. Device editors supply it
 * ({@code EditRouter.getRouterState}).
 */
public interface DeviceHandle {

	/**
	 * Attaches the handle to the router's connection manager, which receives its messages; called
	 * once.
	 *
	 * @param source the router's connection manager
	 */
	void attach(RouterSource source);

	/**
	 * @return the name of the router
	 */
	String getName();

	/**
	 * @param connection a session on the router
	 * @param monitor the progress monitor; may be null
	 * @return the id the router reports for itself
	 */
	String getRouterId(CommitConfirmSource connection, IProgressMonitor monitor);

	/**
	 * @param connection a session on the router
	 * @param monitor the progress monitor; may be null
	 * @return the model the router reports
	 */
	String getModel(CommitConfirmSource connection, IProgressMonitor monitor);

	/**
	 * Reads the router's commit history into its log; every call returns the same log, updated.
	 *
	 * @param connection a session on the router
	 * @param monitor the progress monitor; may be null
	 * @return the router's commit history
	 */
	CommitLog fetchHistory(CommitConfirmSource connection, IProgressMonitor monitor);
}
