package com.ralletix.generic.core;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.ralletix.core.AbstractQuery;
import com.ralletix.core.ChangeRequest;
import com.ralletix.core.CliConnectionMethod;
import com.ralletix.core.CommandOptions;
import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.ConnectionException;
import com.ralletix.core.ConnectionMessage;
import com.ralletix.core.ConnectionSettings;
import com.ralletix.core.ConnectionSpec;
import com.ralletix.core.DeviceAccess;
import com.ralletix.core.EventListener;
import com.ralletix.core.RouterConnection;
import com.ralletix.core.RouterInfo;
import com.ralletix.core.SessionContext;
import com.ralletix.core.ShellConnection;

/**
 * A Unix host's command line as the router's CLI connection: the logged-in {@link ShellSession}
 * on an SSH shell, reached through the spec's jump hosts. A Unix shell raises no change requests.
 */
public class LoginConnection implements CommitConfirmSource, SessionContext {

	/**
	 * Pause between checks, during close, of whether the host has ended the session.
	 */
	private static final int POLL_MILLIS = 10;

	private final RouterInfo target;

	private final ConnectionSpec spec;

	private final List<Session> sessions;

	private final ShellSession session;

	private volatile boolean closed;

	/**
	 * Connects and logs in, and loads the user, system name and OS version.
	 *
	 * @param target the host's router
	 * @param spec where and how to connect
	 * @param monitor the progress monitor, or <code>null</code>
	 * @throws com.ralletix.core.OfflineException if the host cannot be reached
	 * @throws ConnectionException if the login is refused or the shell not opened
	 */
	public LoginConnection(RouterInfo target, ConnectionSpec spec, IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		this.target = target;
		this.spec = spec;
		// One session per hop; the last one in the list reaches the host itself through the spec's
		// jump hosts.
		this.sessions = RouterConnection.openSessions(spec, spec.getPort(CliConnectionMethod.SSH));
		progress.worked(1);
		try {
			// The shell runs on the last session, the one that reaches the target host.
			this.session = new ShellSession(this, new ShellConnection(sessions.get(sessions.size() - 1),
					spec.getConnectionTimeoutMillis()), progress.newChild(1));
		} catch (JSchException | IOException e) {
			// No object is returned to the caller, so the open SSH sessions are released here. The
			// session field is still null at this point, so disconnect closes only the SSH
			// sessions.
			disconnect();
			throw new ConnectionException(ConnectionMessage.CONNECTION_LOST, e, spec.getAddress(), e.getMessage());
		} catch (RuntimeException e) {
			disconnect();
			throw e;
		}
	}

	public ShellSession getSession() {
		return session;
	}

	@Override
	public AbstractQuery createHostInfo() {
		return new UnixHostInfo(this);
	}

	@Override
	public String execute(String command, IProgressMonitor monitor) {
		// Only the tail of the filtered output is returned to the caller.
		return session.executeCommand(command, CommandOptions.DEFAULT_FILTER, monitor).getTail();
	}

	@Override
	public boolean isPersistent() {
		return false;
	}

	@Override
	public void sendKeepAlive() {
		try {
			// Keep-alives go to the last session only, the one that carries the shell.
			sessions.get(sessions.size() - 1).sendKeepAliveMsg();
		} catch (Exception e) {
			throw new ConnectionException(ConnectionMessage.CONNECTION_LOST, e, spec.getAddress(), e.getMessage());
		}
	}

	@Override
	public String getUserName() {
		return session.getUserName();
	}

	@Override
	public String getHostName() {
		return spec.getAddress();
	}

	@Override
	public String getOperatingSystemVersion() {
		return session.getOsVersion();
	}

	@Override
	public RouterInfo getTarget() {
		return target;
	}

	/**
	 * @return null: the device editor opens the session without the router's access
	 */
	@Override
	public DeviceAccess getDeviceAccess() {
		return null;
	}

	@Override
	public void attach(EventListener<CommitConfirmSource> listener) {
		// A Unix shell raises no change requests.
	}

	@Override
	public void detach(EventListener<CommitConfirmSource> listener) {
		// A Unix shell raises no change requests.
	}

	@Override
	public boolean isResolvedBy(ChangeRequest<CommitConfirmSource> request) {
		return false;
	}

	@Override
	public boolean isOfflineOnly() {
		return false;
	}

	@Override
	public boolean isStale() {
		// Stale means the shell is gone while this side has not closed it. A closed connection is
		// never stale.
		return !closed && (session == null || !session.getConnection().isConnected());
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Logs out ("exit") and waits up to the disconnect timeout for the host to end the session.
	 */
	@Override
	public void close(IProgressMonitor monitor) {
		// Logs out only while the shell is still up. Otherwise the method goes straight to
		// disconnect.
		if (!closed && !isStale()) {
			try {
				session.logout(monitor);
				long deadline = System.currentTimeMillis() + ConnectionSettings.disconnectTimeoutMillis;
				// Waits in steps of POLL_MILLIS until the host drops the connection or the
				// disconnect timeout runs out.
				while (!isStale() && System.currentTimeMillis() < deadline) {
					Thread.sleep(POLL_MILLIS);
				}
			} catch (RuntimeException e) {
				// The host ended the session while it was told to.
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller; disconnect below still runs.
				Thread.currentThread().interrupt();
			}
		}
		// Runs whether the logout succeeded, failed or was skipped.
		disconnect();
	}

	@Override
	public void disconnect() {
		// Set before anything is closed, so isStale already answers false during the teardown.
		closed = true;
		if (session != null) {
			session.getConnection().close();
		}
		RouterConnection.disconnect(sessions);
	}

	@Override
	public String toString() {
		return spec.toString();
	}
}
