package com.ralletix.core;

import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An open file transfer connection to a router, made by the {@link FileTransferService} with one
 * of the {@link FileTransferMethod}s.
 */
public abstract class FileTransfer implements Connection {

	private final FileTransferMethod method;

	private final String hostName;

	/**
	 * Volatile, so a close on one thread is seen by isClosed on another.
	 */
	private volatile boolean closed;

	protected FileTransfer(FileTransferMethod method, String hostName) {
		this.method = method;
		this.hostName = hostName;
	}

	public FileTransferMethod getFileTransferMethod() {
		return method;
	}

	public String getHostName() {
		return hostName;
	}

	/**
	 * Writes a file on the router.
	 *
	 * @param contents the file contents, read to their end
	 * @param remotePath the file's path on the router
	 * @param monitor the progress monitor, or <code>null</code>
	 * @throws ConnectionException if the transfer fails
	 */
	public abstract void put(InputStream contents, String remotePath, IProgressMonitor monitor);

	/**
	 * Reads a file from the router.
	 *
	 * @param remotePath the file's path on the router
	 * @param contents receives the file contents
	 * @param monitor the progress monitor, or <code>null</code>
	 * @throws ConnectionException if the transfer fails
	 */
	public abstract void get(String remotePath, OutputStream contents, IProgressMonitor monitor);

	@Override
	public boolean isOfflineOnly() {
		// This is always a live connection, since files are never transferred offline.
		return false;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close(IProgressMonitor monitor) {
		// The base close only drops the connection; subclasses that can log out do so before
		// calling it.
		disconnect();
	}

	@Override
	public void disconnect() {
		// Closing a second time does not drop the connection again.
		if (!closed) {
			closed = true;
			drop();
		}
	}

	/**
	 * Drops the underlying connection.
	 */
	protected abstract void drop();

	/**
	 * @return the failure of a transfer
	 */
	protected ConnectionException transferFailure(String file, Object reason, Throwable cause) {
		// The arguments are passed in this order: method name, file, host, reason.
		return new ConnectionException(ConnectionMessage.TRANSFER_FAILED, cause, method.getDisplayName(), file,
				hostName, reason);
	}

	@Override
	public String toString() {
		return method.getDisplayName() + ' ' + hostName;
	}
}
