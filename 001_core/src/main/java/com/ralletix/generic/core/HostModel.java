package com.ralletix.generic.core;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ralletix.core.CommitConfirmSource;
import com.ralletix.core.CommitLog;
import com.ralletix.core.DeviceHandle;
import com.ralletix.core.RouterInfo;
import com.ralletix.core.RouterSource;

/**
 * The Unix device editor's handle on a host: the host's id is its hostid and its model the machine
 * name (uname -m), both asked through the logged-in {@link ShellSession}. A Unix host keeps no
 * commit history and reports no device messages.
 */
public class HostModel implements DeviceHandle {

	private final RouterInfo host;

	/**
	 * Created on the first fetchHistory call and then reused, so every caller gets the same empty
	 * log for this host.
	 */
	private CommitLog history;

	public HostModel(RouterInfo host) {
		this.host = host;
	}

	@Override
	public void attach(RouterSource source) {
		// A Unix host reports no device messages.
	}

	@Override
	public String getName() {
		return host.getName();
	}

	@Override
	public String getRouterId(CommitConfirmSource connection, IProgressMonitor monitor) {
		// The connection must be a LoginConnection; any other CommitConfirmSource fails here with
		// a ClassCastException.
		ShellSession session = ((LoginConnection) connection).getSession();
		return session.getHostInfo().queryHostId(session, monitor);
	}

	@Override
	public String getModel(CommitConfirmSource connection, IProgressMonitor monitor) {
		ShellSession session = ((LoginConnection) connection).getSession();
		return session.getHostInfo().queryMachine(session, monitor);
	}

	/**
	 * @return the host's commit history, always empty
	 */
	@Override
	public synchronized CommitLog fetchHistory(CommitConfirmSource connection, IProgressMonitor monitor) {
		// The check and the assignment run under the method's lock, so concurrent callers never
		// create two logs.
		if (history == null) {
			history = new CommitLog(host);
		}
		return history;
	}
}
