package com.ralletix.core;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * The way to a router for the work done on it: a router holds its connection while at least
 * one interest is registered, operations run on its session, and listeners hear of the change
 * requests its sessions raise (such as a commit confirm being resolved).
 */
public interface DeviceAccess {

	/**
	 * @return the router id
	 */
	String getName();

	/**
	 * Runs an operation on the router's session, connecting when needed; the operation holds the
	 * session while it runs.
	 *
	 * @param <T> the type of the result
	 * @param operation the operation
	 * @param monitor the progress monitor; may be null
	 * @return the operation's result
	 */
	<T> T execute(ConnectionOperation<T, CommitConfirmSource> operation, IProgressMonitor monitor);

	/**
	 * Registers an interest in the router's connection, connecting when needed.
	 *
	 * @param interest the interest
	 * @param monitor the progress monitor; may be null
	 */
	void addInterest(ConflictRule interest, IProgressMonitor monitor);

	/**
	 * Drops an interest; the connection closes when no interest is left.
	 *
	 * @param interest the interest
	 * @param monitor the progress monitor; may be null
	 */
	void removeInterest(ConflictRule interest, IProgressMonitor monitor);

	/**
	 * @param listener the listener to add
	 */
	void addListener(EventListener<CommitConfirmSource> listener);

	/**
	 * @param listener the listener to remove
	 */
	void removeListener(EventListener<CommitConfirmSource> listener);

	/**
	 * Reads the router's commit history through its device; every call returns the same log.
	 *
	 * @param monitor the progress monitor; may be null
	 * @return the router's commit history
	 */
	CommitLog getCommitHistory(IProgressMonitor monitor);

	/**
	 * @return what the core knows of the router: its properties and file
	 */
	RouterInfo getDescription();

	/**
	 * @param priorHops the ids of the jump hosts passed so far; the jump host's id is added
	 * @return the access of the router's jump host (named by its "jumpHost" property)
	 */
	DeviceAccess openSession(Collection<String> priorHops);

	/**
	 * Logs in to the router through its device type's editor and takes the CLI connection method,
	 * the device type and what the router reports of itself (id, host name, model, OS version).
	 *
	 * @param deviceType the router's device type
	 * @param spec where and how to connect
	 * @param monitor the progress monitor, or <code>null</code>
	 */
	void connect(String deviceType, ConnectionSpec spec, IProgressMonitor monitor);

	/**
	 * Takes the file transfer method of a file transfer connection that worked.
	 *
	 * @param transfer the connection
	 * @param monitor the progress monitor
	 */
	void applyFileTransfer(FileTransfer transfer, SubMonitor monitor);
}
