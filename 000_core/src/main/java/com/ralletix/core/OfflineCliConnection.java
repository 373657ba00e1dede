package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The connection used when a router cannot be reached: it serves only the work that can be done
 * on what is known of the router (its host name and operating system version), and keeps the
 * failure that made the router offline. Nobody is logged in, and no change requests are raised.
 */
public class OfflineCliConnection implements CommitConfirmSource {

	private final DeviceAccess access;

	private final String hostName;

	private final String operatingSystemVersion;

	/**
	 * May be null when no online connection was tried; it is passed on as the cause of every
	 * command failure.
	 */
	private final OfflineException cause;

	/**
	 * Volatile, so a close on one thread is seen by isClosed on others.
	 */
	private volatile boolean closed;

	/**
	 * @param access the router's access
	 * @param hostName the router's host name as last known
	 * @param operatingSystemVersion the router's operating system version as last known
	 * @param cause the failure of the online connection, or <code>null</code> if none was tried
	 */
	public OfflineCliConnection(DeviceAccess access, String hostName, String operatingSystemVersion,
			OfflineException cause) {
		this.access = access;
		this.hostName = hostName;
		this.operatingSystemVersion = operatingSystemVersion;
		this.cause = cause;
	}

	@Override
	public DeviceAccess getDeviceAccess() {
		return access;
	}

	@Override
	public String getHostName() {
		return hostName;
	}

	@Override
	public String getOperatingSystemVersion() {
		return operatingSystemVersion;
	}

	/**
	 * @return the failure of the online connection, or <code>null</code>
	 */
	public OfflineException getCause() {
		return cause;
	}

	/**
	 * @throws OfflineException always: commands need the router, which is offline
	 */
	@Override
	public String execute(String command, IProgressMonitor monitor) {
		// Every command fails. The message gets the access's name, and the kept failure is the
		// cause, possibly null.
		throw new OfflineException(ConnectionMessage.OFFLINE_CONNECTION_NOT_SUPPORTED, cause, access.getName());
	}

	/**
	 * @return <code>true</code>: nothing times out, so no keep-alives are needed
	 */
	@Override
	public boolean isPersistent() {
		// Reported as persistent so that no keep-alive is scheduled for it.
		return true;
	}

	/**
	 * Does nothing: there is no session to keep open.
	 */
	@Override
	public void sendKeepAlive() {
		// Offline: nothing to keep alive.
	}

	/**
	 * @return <code>null</code>: nobody is logged in offline
	 */
	@Override
	public String getUserName() {
		return null;
	}

	/**
	 * @return <code>null</code>: no router is reached through an offline connection
	 */
	@Override
	public RouterInfo getTarget() {
		return null;
	}

	/**
	 * Does nothing: an offline connection raises no change requests.
	 */
	@Override
	public void attach(EventListener<CommitConfirmSource> listener) {
		// Offline: nothing to listen to.
	}

	/**
	 * Does nothing: an offline connection raises no change requests.
	 */
	@Override
	public void detach(EventListener<CommitConfirmSource> listener) {
		// Offline: nothing to listen to.
	}

	/**
	 * @return <code>false</code>: no commit confirmed is outstanding offline
	 */
	@Override
	public boolean isResolvedBy(ChangeRequest<CommitConfirmSource> request) {
		return false;
	}

	@Override
	public boolean isOfflineOnly() {
		return true;
	}

	@Override
	public boolean isStale() {
		// Host name and version are fixed at construction, so nothing held here goes out of date.
		return false;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close(IProgressMonitor monitor) {
		// There is no session to end. Closing only sets the flag, and nothing shown sets it back.
		closed = true;
	}

	@Override
	public void disconnect() {
		// Same as close: only the flag changes.
		closed = true;
	}
}
