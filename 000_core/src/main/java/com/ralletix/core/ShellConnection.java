package com.ralletix.core;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * An interactive shell on a host, over the "shell" channel of an SSH session: commands are
 * written to it, and its output is read until a prompt shows that the host waits for the next
 * command. The output of the last read that ended at a prompt is kept.
 */
public class ShellConnection {

	/**
	 * The terminal type asked for. A "dumb" terminal keeps the shell from sending control
	 * sequences (such as bracketed paste mode) around its prompts.
	 */
	private static final String TERMINAL_TYPE = "dumb"; //$NON-NLS-1$

	/**
	 * How long to wait between two looks for more output, in milliseconds.
	 */
	private static final int POLL_MILLIS = 10;

	private final Session session;

	private final ChannelShell channel;

	private final int timeoutMillis;

	private final Reader reader;

	private final Writer writer;

	private CommandOutput lastOutput;

	private boolean closeExpected;

	/**
	 * Opens a shell channel on a connected SSH session.
	 *
	 * @param session the connected, authenticated session
	 * @param timeoutMillis how long to wait for the channel to open, and for output when the host
	 *            sends none
	 * @throws JSchException if the channel cannot be opened
	 * @throws IOException if the channel's streams cannot be had
	 */
	public ShellConnection(Session session, int timeoutMillis) throws JSchException, IOException {
		this.session = session;
		this.timeoutMillis = timeoutMillis;
		this.channel = (ChannelShell) session.openChannel("shell"); //$NON-NLS-1$
		// The terminal type is set before connect, which is when the channel requests its
		// terminal.
		channel.setPtyType(TERMINAL_TYPE);
		HostOutput output = new HostOutput();
		// The channel writes what the host sends into the sink, and the reader below takes it from
		// the same HostOutput.
		channel.setOutputStream(output.sink);
		this.reader = new InputStreamReader(output, StandardCharsets.UTF_8);
		this.writer = new OutputStreamWriter(channel.getOutputStream(), StandardCharsets.UTF_8);
		// The channel connects last, after its streams are wired, so the host's first output (the
		// initial prompt) is not lost.
		channel.connect(timeoutMillis);
	}

	/**
	 * @return the writer that sends text to the shell; flush it to send what was written
	 */
	public Writer getWriter() {
		return writer;
	}

	/**
	 * Reads output until the prompt shows at its end and no more output is waiting, until the host
	 * has sent nothing for the connection's timeout, or until the channel closes. Only output
	 * ending at a prompt becomes the last output; otherwise the last output is <code>null</code>.
	 *
	 * @param command the command whose output is read, kept with the output
	 * @param prompt the prompt that ends the output
	 * @param filter the filter the output passes through before the prompt is looked for, or
	 *            <code>null</code> to keep the output as read
	 * @param monitor the progress monitor, or <code>null</code>
	 * @return the output read, filtered
	 * @throws OperationCanceledException if the monitor is canceled while waiting for output
	 */
	public CharSequence readOutput(String command, PromptPattern prompt, OutputFilter filter,
			IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, command, 1);
		// The last output is cleared first, so a read that finds no prompt leaves it null.
		lastOutput = null;
		StringBuilder raw = new StringBuilder();
		char[] buffer = new char[4096];
		// This is an idle deadline: it moves forward with each chunk read, so steady output may
		// take longer than the timeout in all.
		long deadline = System.currentTimeMillis() + timeoutMillis;
		try {
			while (true) {
				if (progress.isCanceled()) {
					throw new OperationCanceledException();
				}
				if (reader.ready()) {
					int count = reader.read(buffer);
					// End of stream: the host closed the channel.
					if (count < 0) {
						break;
					}
					raw.append(buffer, 0, count);
					deadline = System.currentTimeMillis() + timeoutMillis;
					// The prompt is looked for only once no more output is waiting, so prompt-like
					// text in the middle of a burst does not end the read early. The filter runs
					// over all raw output each time.
					if (!reader.ready()) {
						CharSequence output = filter == null ? raw : filter.filter(raw);
						if (prompt.matches(output)) {
							lastOutput = new CommandOutput(command, output.toString());
							return output;
						}
					}
				} else if (channel.isClosed() || System.currentTimeMillis() > deadline) {
					break;
				} else {
					Thread.sleep(POLL_MILLIS);
				}
			}
		} catch (IOException e) {
			// The channel's stream breaks when the channel closes; what was read is returned.
		} catch (InterruptedException e) {
			// The interrupt flag is set again, and the output read so far is returned.
			Thread.currentThread().interrupt();
		} finally {
			progress.done();
		}
		// No prompt was found, so the last output stays null and the partial output is returned
		// filtered.
		return filter == null ? raw : filter.filter(raw);
	}

	/**
	 * @return the output of the last read that ended at a prompt, or <code>null</code> if the last
	 *         read found no prompt
	 */
	public CommandOutput getLastOutput() {
		return lastOutput;
	}

	/**
	 * Tells the connection that the host is about to close it (the shell is told to exit), so
	 * {@link #close()} lets the host finish first.
	 */
	public void prepareClose() {
		closeExpected = true;
	}

	/**
	 * @return <code>true</code> while the shell channel is open; <code>false</code> once either
	 *         side closed it
	 */
	public boolean isConnected() {
		return channel.isConnected() && !channel.isClosed();
	}

	/**
	 * Closes the shell channel and the SSH session. After {@link #prepareClose()} it first waits,
	 * up to the connection's timeout, for the host to close the channel itself.
	 */
	public void close() {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		try {
			// Without prepareClose this loop does not run, and the channel is dropped at once.
			while (closeExpected && !channel.isClosed() && System.currentTimeMillis() < deadline) {
				Thread.sleep(POLL_MILLIS);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// The channel is closed first, then the session that carries it.
		channel.disconnect();
		session.disconnect();
	}
}
