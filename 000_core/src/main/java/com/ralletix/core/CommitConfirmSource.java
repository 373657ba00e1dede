package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A session on a router's command line ({@link Connection}), opened by the device editor. It
 * raises change requests (e.g. a commit confirmed that was confirmed or rolled back) to the
 * listeners attached to it.
 */
public interface CommitConfirmSource extends Connection {

	/**
	 * @param listener the listener to tell of the session's change requests
	 */
	void attach(EventListener<CommitConfirmSource> listener);

	/**
	 * @param listener the listener to stop telling
	 */
	void detach(EventListener<CommitConfirmSource> listener);

	/**
	 * @return whether the session stays open without keep-alives
	 */
	boolean isPersistent();

	/**
	 * Sends something harmless so the router keeps the session open.
	 */
	void sendKeepAlive();

	/**
	 * Runs a command on the router's command line.
	 *
	 * @param command the command line
	 * @param monitor the progress monitor, or <code>null</code>
	 * @return the output of the command, without the echoed command line and the prompt
	 * @throws OfflineException if the session does not reach the router
	 * @throws ConnectionException if the router does not answer
	 */
	String execute(String command, IProgressMonitor monitor);

	/**
	 * @return the user logged in
	 */
	String getUserName();

	/**
	 * @return the host name of the router
	 */
	String getHostName();

	/**
	 * @return the operating system version the router reports
	 */
	String getOperatingSystemVersion();

	/**
	 * @return the router the session is on
	 */
	RouterInfo getTarget();

	/**
	 * @return the router's access the session belongs to
	 */
	DeviceAccess getDeviceAccess();

	/**
	 * @param request a change request raised by this session
	 * @return whether it ends the outstanding commit confirmed (confirmed or rolled back)
	 */
	boolean isResolvedBy(ChangeRequest<CommitConfirmSource> request);
}
