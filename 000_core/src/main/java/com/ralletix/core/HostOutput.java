package com.ralletix.core;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The output of a shell channel, kept until it is read. The SSH library's own pipe refuses output,
 * and closes the channel, once the thread that last read from it has ended; the commands of a
 * connection are read by changing job threads.
 */
class HostOutput extends InputStream {

	private byte[] data = new byte[8192];

	private int start;

	private int end;

	private boolean closed;

	/** Where the SSH library writes the channel's output. */
	final OutputStream sink = new OutputStream() {
		@Override
		public void write(int b) {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] bytes, int offset, int length) {
			append(bytes, offset, length);
		}

		@Override
		public void close() {
			synchronized (HostOutput.this) {
				closed = true;
				HostOutput.this.notifyAll();
			}
		}
	};

	private synchronized void append(byte[] bytes, int offset, int length) {
		// When the new bytes do not fit after end, only the unread part is moved to the front of a
		// new array at least twice its new size. For example, 100 unread bytes plus 9000 incoming
		// give max(8192, 18200) = 18200. The buffer never shrinks.
		if (end + length > data.length) {
			byte[] kept = new byte[Math.max(data.length, 2 * (end - start + length))];
			System.arraycopy(data, start, kept, 0, end - start);
			end -= start;
			start = 0;
			data = kept;
		}
		System.arraycopy(bytes, offset, data, end, length);
		end += length;
		notifyAll();
	}

	@Override
	public synchronized int available() {
		return end - start;
	}

	@Override
	public int read() {
		byte[] one = new byte[1];
		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
	}

	/**
	 * Waits until output is there or the channel has closed.
	 */
	@Override
	public synchronized int read(byte[] bytes, int offset, int length) {
		// Loops because wait can return without new output.
		while (start == end && !closed) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt ends the read like the end of the stream, and the flag is restored
				// for the caller.
				Thread.currentThread().interrupt();
				return -1;
			}
		}
		// Output written before close is still handed out. -1 comes only once it is drained.
		if (start == end) {
			return -1;
		}
		int count = Math.min(length, end - start);
		System.arraycopy(data, start, bytes, offset, count);
		start += count;
		return count;
	}
}
