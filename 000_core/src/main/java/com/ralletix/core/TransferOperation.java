package com.ralletix.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An operation on a router's file transfer connection, such as writing or reading a file. Any
 * open file transfer connection serves it; there is no offline file transfer.
 *
 * @param <T> the type of the result
 */
public abstract class TransferOperation<T> extends ReleasableOperation<T, FileTransfer> {

	/**
	 * @return <code>true</code> if the connection is not closed
	 */
	@Override
	public boolean matches(FileTransfer connection, IProgressMonitor monitor) {
		// Any open connection is accepted. Nothing else about it is checked.
		return !connection.isClosed();
	}

	/**
	 * @return <code>false</code>: files cannot be transferred offline
	 */
	@Override
	public boolean appliesTo(DeviceHandle device) {
		// A transfer operation therefore never runs without a connection.
		return false;
	}
}
