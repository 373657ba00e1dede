/*
 * Stand-in for a device plug-in's file transfer work: writes a file of the router.
 */
package com.ralletix.stub.textrouter;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ralletix.core.FileTransfer;
import com.ralletix.core.TransferOperation;

/**
 * Writes a text file of the router over its file transfer connection.
 */
class WriteFileOperation extends TransferOperation<String> {

	private final String remotePath;

	private final String text;

	WriteFileOperation(String remotePath, String text) {
		this.remotePath = remotePath;
		this.text = text;
	}

	public String execute(FileTransfer connection, IProgressMonitor monitor) {
		connection.put(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), remotePath, monitor);
		return remotePath;
	}
}
