/*
 * Stand-in for a device plug-in's file transfer work: reads the router's configuration file.
 */
package com.ralletix.stub.textrouter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ralletix.core.FileTransfer;
import com.ralletix.core.TransferOperation;

/**
 * Reads a text file of the router over its file transfer connection.
 */
class ReadFileOperation extends TransferOperation<String> {

	private final String remotePath;

	ReadFileOperation(String remotePath) {
		this.remotePath = remotePath;
	}

	public String execute(FileTransfer connection, IProgressMonitor monitor) {
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		connection.get(remotePath, contents, monitor);
		return new String(contents.toByteArray(), StandardCharsets.UTF_8);
	}
}
