package com.ralletix.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Reads whole files and streams, checking a progress monitor for cancellation between blocks.
 * Text is decoded with the platform's default charset, the one the file stores write with.
 */
public final class ContentReader {

	/**
	 * Bytes read per step; cancellation is checked once per block.
	 */
	private static final int BLOCK_SIZE = 8192;

	private ContentReader() {
	}

	/**
	 * Reads a text file.
	 *
	 * @param file the file
	 * @param monitor the monitor to check for cancellation, or <code>null</code>
	 * @return the text of the file
	 * @throws IOException if the file cannot be read
	 * @throws OperationCanceledException if the monitor is cancelled
	 */
	public static String read(File file, IProgressMonitor monitor) throws IOException {
		// Same charset as readString, so a file and a stream of its bytes decode alike.
		return new String(readBytes(file, monitor), Charset.defaultCharset());
	}

	/**
	 * Reads a file's bytes.
	 *
	 * @param file the file
	 * @param monitor the monitor to check for cancellation, or <code>null</code>
	 * @return the bytes of the file
	 * @throws IOException if the file cannot be read
	 * @throws OperationCanceledException if the monitor is cancelled
	 */
	public static byte[] readBytes(File file, IProgressMonitor monitor) throws IOException {
		try (InputStream input = new FileInputStream(file)) {
			// The file length only sizes the starting buffer; the stream is read to its end
			// whatever the length.
			return readBytes(input, monitor, (int) file.length());
		}
	}

	/**
	 * Reads a stream to its end as text. The stream is not closed.
	 *
	 * @param input the stream
	 * @param monitor the monitor to check for cancellation, or <code>null</code>
	 * @param sizeHint the expected size in bytes, used as initial buffer size
	 * @return the text
	 * @throws IOException if the stream cannot be read
	 * @throws OperationCanceledException if the monitor is cancelled
	 */
	public static String readString(InputStream input, IProgressMonitor monitor, int sizeHint) throws IOException {
		return new String(readBytes(input, monitor, sizeHint), Charset.defaultCharset());
	}

	private static byte[] readBytes(InputStream input, IProgressMonitor monitor, int sizeHint) throws IOException {
		// ByteArrayOutputStream throws on a negative size; a negative hint starts an empty buffer
		// that grows.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(sizeHint, 0));
		byte[] block = new byte[BLOCK_SIZE];
		int count;
		// read returns -1 only at the end. A blocking read delays the cancellation check until it
		// returns.
		while ((count = input.read(block)) >= 0) {
			// Bytes already read are dropped when cancelled.
			if (monitor != null && monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			bytes.write(block, 0, count);
		}
		return bytes.toByteArray();
	}
}
