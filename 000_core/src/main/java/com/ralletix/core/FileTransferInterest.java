package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An interest in a router's file transfer connection, held by work that transfers several files,
 * so one connection serves them all. Any open file transfer connection serves it; there is no
 * offline file transfer.
 */
public class FileTransferInterest implements ConnectionInterest<FileTransfer> {

	private final String name;

	/**
	 * @param name the name of the work holding the interest
	 */
	public FileTransferInterest(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return <code>true</code> if the connection is not closed
	 */
	@Override
	public boolean matches(FileTransfer connection, IProgressMonitor monitor) {
		// Any open connection serves, whatever its method.
		return !connection.isClosed();
	}

	/**
	 * @return <code>false</code>: files cannot be transferred offline
	 */
	@Override
	public boolean appliesTo(DeviceHandle device) {
		// A device handle alone never satisfies this interest, so it is met only by an open
		// connection.
		return false;
	}

	@Override
	public String toString() {
		return name;
	}
}
