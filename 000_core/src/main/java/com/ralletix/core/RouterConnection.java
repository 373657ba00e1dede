package com.ralletix.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetCommand;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jcraft.jsch.Session;

/**
 * An online CLI session on a router: over SSH (password or private key, through a chain of jump
 * hosts if the spec has one) or over Telnet (answering the host's login and password prompts).
 * Commands are written to the session and their output read up to the router's prompt.
 */
public class RouterConnection implements Connection {

	/**
	 * The prompt of a Unix shell, used when the caller gives none.
	 */
	public static final PromptPattern SHELL_PROMPT = new RegexPrompt(Pattern.compile("[#$>] ?$")); //$NON-NLS-1$

	/**
	 * The match is case-insensitive and must end the text, allowing trailing whitespace, e.g.
	 * "Username: " or "login:".
	 */
	private static final Pattern LOGIN_PROMPT = Pattern.compile("(?i)(login|user ?name)[^\\n]*:\\s*$"); //$NON-NLS-1$

	private static final Pattern PASSWORD_PROMPT = Pattern.compile("(?i)password[^\\n]*:\\s*$"); //$NON-NLS-1$

	/**
	 * These words are found anywhere in the output. They only end the wait in login; success is
	 * decided by the prompt check after it.
	 */
	private static final Pattern LOGIN_FAILED = Pattern.compile("(?i)(incorrect|fail|denied|invalid)"); //$NON-NLS-1$

	/**
	 * A dumb terminal keeps the host from sending control sequences around its output.
	 */
	private static final String TERMINAL_TYPE = "dumb"; //$NON-NLS-1$

	private static final int POLL_MILLIS = 10;

	private final ConnectionSpec spec;

	private final PromptPattern prompt;

	private final int timeoutMillis;

	/**
	 * This holds output read but not yet returned. peekUntil returns all of it and clears it each
	 * time.
	 */
	private final StringBuilder pending = new StringBuilder();

	/**
	 * The list is empty for Telnet, so disconnect(sessions) needs no null check.
	 */
	private List<Session> sessions = Collections.emptyList();

	private ChannelShell channel;

	private TelnetClient telnet;

	private InputStream input;

	private OutputStream output;

	/**
	 * volatile lets a disconnect on another thread be seen by isStale and close.
	 */
	private volatile boolean closed;

	private RouterConnection(ConnectionSpec spec, PromptPattern prompt) {
		this.spec = spec;
		this.prompt = prompt;
		this.timeoutMillis = spec.getConnectionTimeoutMillis();
	}

	/**
	 * Connects and logs in, and waits for the first prompt.
	 *
	 * @param spec where and how to connect
	 * @param prompt the router's prompt, or <code>null</code> for a Unix shell's
	 * @param monitor the progress monitor, or <code>null</code>
	 * @return the open session
	 * @throws OfflineException if the router cannot be reached
	 * @throws ConnectionException if the login is refused or the host key not accepted
	 */
	public static RouterConnection open(ConnectionSpec spec, PromptPattern prompt, IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, "Connect and login", 2); //$NON-NLS-1$
		RouterConnection connection = new RouterConnection(spec, prompt == null ? SHELL_PROMPT : prompt);
		try {
			if (spec.getCliConnectionMethod() == CliConnectionMethod.SSH) {
				connection.sessions = openSessions(spec, spec.getPort(CliConnectionMethod.SSH));
				progress.worked(1);
				connection.openShell();
				connection.readUntil(connection.prompt, progress.newChild(1));
			} else {
				connection.openTelnet();
				progress.worked(1);
				// The login reads up to the first prompt.
				connection.login(progress.newChild(1));
			}
			return connection;
		} catch (RuntimeException e) {
			// Whatever was opened so far is dropped. OperationCanceledException is a
			// RuntimeException too, so a cancel also disconnects.
			connection.disconnect();
			throw e;
		}
	}

	/**
	 * Opens the SSH sessions to a host through its jump hosts.
	 *
	 * @param spec the host
	 * @param port the host's port
	 * @return the sessions, the jump hosts' first, the host's last
	 */
	public static List<Session> openSessions(ConnectionSpec spec, int port) {
		List<Session> sessions = new ArrayList<>();
		try {
			String viaHost = null;
			int viaPort = 0;
			// The target is appended after its jump hosts. E.g. two jump hosts give three
			// sessions; each after the first is reached through a local forward of the one before.
			List<ConnectionSpec> hops = new ArrayList<>(spec.getJumpHosts());
			hops.add(spec);
			for (int i = 0; i < hops.size(); i++) {
				ConnectionSpec hop = hops.get(i);
				// Only the target uses the port argument; jump hosts use their own SSH port.
				int hopPort = i == hops.size() - 1 ? port : hop.getPort(CliConnectionMethod.SSH);
				if (i > 0) {
					// The next hop is reached through a local port forwarded by the previous one.
					viaHost = "127.0.0.1"; //$NON-NLS-1$
					// Local port 0 lets JSch pick a free port, which it returns as the port to
					// connect to.
					viaPort = sessions.get(i - 1).setPortForwardingL(0, hop.getAddress(), hopPort);
				}
				try {
					sessions.add(openSession(hop, hopPort, viaHost, viaPort));
				} catch (ConnectionException e) {
					// A failure at the first hop goes up as it is. Later ones are wrapped to name
					// the hop and the host that forwarded to it.
					if (i == 0) {
						throw e;
					}
					throw new ConnectionException(ConnectionMessage.JUMP_HOST_FAILED, e, hop.getAddress(),
							hops.get(i - 1).getAddress(), e.getMessage());
				}
			}
			return sessions;
		} catch (JSchException e) {
			// Sessions already open are dropped, the last first, before the failure goes up.
			disconnect(sessions);
			throw failure(e, spec, port);
		} catch (RuntimeException e) {
			disconnect(sessions);
			throw e;
		}
	}

	private static Session openSession(ConnectionSpec hop, int port, String viaHost, int viaPort) {
		int timeout = hop.getConnectionTimeoutMillis();
		try {
			JSch jsch = IdentityFactory.createJSch();
			String key = hop.getPrivateKey();
			if (key != null) {
				byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
				String passphrase = hop.getPassphrase();
				// An empty passphrase counts as none, so an encrypted key then fails with
				// WRONG_PASSPHRASE.
				byte[] passphraseBytes = Strings.isEmpty(passphrase) ? null
						: passphrase.getBytes(StandardCharsets.UTF_8);
				KeyPair pair;
				try {
					// Loading the key before connecting gives a bad key or passphrase its own
					// message, not an authentication failure.
					pair = KeyPair.load(jsch, keyBytes, null);
				} catch (JSchException e) {
					throw new ConnectionException(ConnectionMessage.INVALID_PRIVATE_KEY, e, e.getMessage());
				}
				if (pair.isEncrypted() && (passphraseBytes == null || !pair.decrypt(passphraseBytes))) {
					throw new ConnectionException(ConnectionMessage.WRONG_PASSPHRASE);
				}
				jsch.addIdentity(hop.getAddress(), keyBytes, null, passphraseBytes);
			}
			Session session = jsch.getSession(hop.getUserName(), viaHost == null ? hop.getAddress() : viaHost,
					viaHost == null ? port : viaPort);
			if (viaHost != null) {
				// The host key is looked up under the hop's own address, not the forwarded port.
				session.setHostKeyAlias(port == 22 ? hop.getAddress() : "[" + hop.getAddress() + "]:" + port); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String password = hop.getPassword();
			// An empty password is not set, so only the other authentication methods are tried.
			if (Strings.isNotEmpty(password)) {
				session.setPassword(password);
			}
			IdentityFactory.configureHostKeyCheck(session);
			// The timeout is set before connect, so the handshake and login are bounded as well.
			session.setTimeout(timeout);
			session.connect(timeout);
			// Reads wait without limit once logged in; the connection's own reads keep the timeout.
			session.setTimeout(0);
			return session;
		} catch (JSchException e) {
			throw failure(e, hop, port);
		}
	}

	private void openShell() {
		try {
			Session session = sessions.get(sessions.size() - 1);
			channel = (ChannelShell) session.openChannel("shell"); //$NON-NLS-1$
			channel.setPtyType(TERMINAL_TYPE);
			// With 512 columns, a host that wraps at the terminal width breaks lines only past 512
			// characters.
			channel.setPtySize(512, 24, 0, 0);
			HostOutput hostOutput = new HostOutput();
			// Shell output is pushed into the sink and read back from hostOutput, so peekUntil
			// reads SSH and Telnet alike.
			channel.setOutputStream(hostOutput.sink);
			input = hostOutput;
			output = channel.getOutputStream();
			// The streams are set before connect, so the first output, up to the prompt, reaches
			// hostOutput.
			channel.connect(timeoutMillis);
		} catch (JSchException | IOException e) {
			throw new ConnectionException(ConnectionMessage.CONNECTION_LOST, e, spec.getAddress(), e.getMessage());
		}
	}

	private void openTelnet() {
		String address = spec.getAddress();
		int port = spec.getPort(CliConnectionMethod.TELNET);
		telnet = new TelnetClient();
		try {
			telnet.addOptionHandler(new TerminalTypeOptionHandler(TERMINAL_TYPE, false, false, true, false));
			// The host echoes the input, as an SSH shell does.
			telnet.addOptionHandler(new EchoOptionHandler(false, false, false, true));
			telnet.addOptionHandler(new SuppressGAOptionHandler(true, true, true, true));
			telnet.setConnectTimeout(timeoutMillis);
			telnet.connect(address, port);
			input = telnet.getInputStream();
			output = telnet.getOutputStream();
		} catch (Exception e) {
			throw failure(e, spec, port);
		}
	}

	private void login(IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		PromptPattern loginPrompt = new RegexPrompt(LOGIN_PROMPT);
		PromptPattern passwordPrompt = new RegexPrompt(PASSWORD_PROMPT);
		// Hosts that ask for nothing stop this wait at the shell prompt.
		CharSequence text = readUntil(output -> loginPrompt.matches(output) || passwordPrompt.matches(output)
				|| prompt.matches(output), progress.newChild(1));
		if (loginPrompt.matches(text)) {
			// An empty user name still sends a line end to answer the prompt.
			write(Strings.isEmpty(spec.getUserName()) ? "" : spec.getUserName()); //$NON-NLS-1$
			// A host that sends neither prompt in time falls through to the refusal check rather
			// than NO_PROMPT.
			text = peekUntil(output -> passwordPrompt.matches(output) || prompt.matches(output),
					progress.newChild(1));
		}
		if (passwordPrompt.matches(text)) {
			write(Strings.isEmpty(spec.getPassword()) ? "" : spec.getPassword()); //$NON-NLS-1$
		}
		// A new login prompt here means the host is asking again after rejected credentials.
		PromptPattern loggedIn = new PromptPattern() {
			@Override
			public boolean matches(CharSequence output) {
				return prompt.matches(output) || LOGIN_FAILED.matcher(output).find()
						|| loginPrompt.matches(output);
			}
		};
		if (!prompt.matches(text)) {
			text = peekUntil(loggedIn);
		}
		// Only the prompt counts as logged in. A failure word, a repeated login prompt or a
		// timeout all become LOGIN_REFUSED.
		if (!prompt.matches(text)) {
			throw new ConnectionException(ConnectionMessage.LOGIN_REFUSED, spec.getAddress(), spec.getUserName());
		}
	}

	/**
	 * Runs a command and returns its output.
	 *
	 * @param command the command line
	 * @param monitor the progress monitor, or <code>null</code>
	 * @return the output after the echoed command line, up to (without) the prompt line
	 * @throws ConnectionException if the host sends no prompt within the connection timeout
	 */
	public String execute(String command, IProgressMonitor monitor) {
		write(command);
		// Waits for the echo of the command too, so a prompt left from before does not end the read.
		String text = readUntil(output -> output.toString().contains(command) && prompt.matches(output), monitor)
			.toString().replace("\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Everything before the echo, such as an earlier prompt, is dropped.
		text = text.substring(text.indexOf(command));
		// E.g. "show ver\nIOS 15\nR1#" returns "IOS 15\n". If no line falls between the echo and
		// the prompt, end < start gives "".
		int start = text.indexOf('\n') + 1;
		int end = text.lastIndexOf('\n');
		return end < start ? "" : text.substring(start, end + 1); //$NON-NLS-1$
	}

	/**
	 * Sends a line of text to the host without waiting for an answer.
	 *
	 * @param line the text, without line end
	 */
	public void write(String line) {
		try {
			// Telnet sends CR LF as the line end; the SSH shell gets LF alone.
			output.write((line + (telnet != null ? "\r\n" : "\n")).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
			output.flush();
		} catch (IOException e) {
			throw new ConnectionException(ConnectionMessage.CONNECTION_LOST, e, spec.getAddress(), e.getMessage());
		}
	}

	/**
	 * Reads until the expected text shows at the end of the output and no more output waits.
	 *
	 * @param expected the text that ends the read, such as a prompt
	 * @param monitor the progress monitor, or <code>null</code>
	 * @return the text read
	 * @throws ConnectionException if the expected text does not come within the timeout
	 */
	public CharSequence readUntil(PromptPattern expected, IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		CharSequence text = peekUntil(expected, progress);
		// peekUntil also returns on a timeout or a closed stream, so the match is checked again.
		if (!expected.matches(text)) {
			throw new ConnectionException(ConnectionMessage.NO_PROMPT, spec.getAddress());
		}
		return text;
	}

	private CharSequence peekUntil(PromptPattern expected) {
		return peekUntil(expected, SubMonitor.convert(null));
	}

	/**
	 * Reads until the expected text shows, the host sends nothing for the timeout, or the
	 * connection closes; what was read is taken from the pending output.
	 */
	private CharSequence peekUntil(PromptPattern expected, SubMonitor progress) {
		byte[] buffer = new byte[8192];
		// The deadline restarts with each chunk, so the timeout limits silence, not the whole
		// read.
		long deadline = System.currentTimeMillis() + timeoutMillis;
		try {
			while (true) {
				if (progress.isCanceled()) {
					throw new OperationCanceledException();
				}
				int available = input.available();
				if (available > 0) {
					// Reading only what is available never blocks, so a cancel is noticed between
					// polls.
					int count = input.read(buffer, 0, Math.min(available, buffer.length));
					if (count < 0) {
						break;
					}
					pending.append(new String(buffer, 0, count, StandardCharsets.UTF_8));
					deadline = System.currentTimeMillis() + timeoutMillis;
					// The match is tested only when nothing more waits, so a prompt-like line
					// inside a burst does not end the read early.
					if (input.available() == 0 && expected.matches(pending)) {
						break;
					}
				} else if (isStale() || System.currentTimeMillis() > deadline) {
					break;
				} else {
					Thread.sleep(POLL_MILLIS);
				}
			}
		} catch (IOException e) {
			// The stream breaks when the host closes the connection; what was read is returned.
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the read ends with what was read.
			Thread.currentThread().interrupt();
		}
		String text = pending.toString();
		pending.setLength(0);
		return text;
	}

	/**
	 * Sends a keep-alive that the host answers without showing it in the session (an SSH keep-alive
	 * request, a Telnet NOP).
	 */
	public void sendKeepAlive() {
		try {
			if (telnet != null) {
				telnet.sendCommand((byte) TelnetCommand.NOP);
			} else {
				sessions.get(sessions.size() - 1).sendKeepAliveMsg();
			}
		} catch (Exception e) {
			throw new ConnectionException(ConnectionMessage.CONNECTION_LOST, e, spec.getAddress(), e.getMessage());
		}
	}

	public ConnectionSpec getSpec() {
		return spec;
	}

	public String getUserName() {
		return spec.getUserName();
	}

	public String getHostName() {
		return spec.getAddress();
	}

	@Override
	public boolean isOfflineOnly() {
		return false;
	}

	@Override
	public boolean isStale() {
		if (closed) {
			// Closed connections are not stale, so stale means dropped while still in use.
			return false;
		}
		return telnet != null ? !telnet.isConnected() : channel == null || channel.isClosed();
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
		// exit is sent only on a live connection. The connection is disconnected in every case.
		if (!closed && !isStale()) {
			try {
				write("exit"); //$NON-NLS-1$
				long deadline = System.currentTimeMillis() + ConnectionSettings.disconnectTimeoutMillis;
				while (!isStale() && System.currentTimeMillis() < deadline) {
					if (input.available() > 0) {
						// Output after exit is read and thrown away.
						input.read(new byte[input.available()]);
					} else {
						Thread.sleep(POLL_MILLIS);
					}
				}
			} catch (IOException | ConnectionException e) {
				// The host ended the session while it was told to.
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		disconnect();
	}

	@Override
	public void disconnect() {
		// closed is set first, so isStale reports false from here on.
		closed = true;
		if (channel != null) {
			channel.disconnect();
		}
		disconnect(sessions);
		if (telnet != null && telnet.isConnected()) {
			try {
				telnet.disconnect();
			} catch (IOException e) {
				// Already dropped.
			}
		}
	}

	/**
	 * Drops the SSH sessions that {@link #openSessions} opened, the host's before its jump hosts'.
	 *
	 * @param sessions the sessions
	 */
	public static void disconnect(List<Session> sessions) {
		// Dropping the last session first matters because each jump host's session carries the
		// forward the next one uses.
		for (int i = sessions.size() - 1; i >= 0; i--) {
			sessions.get(i).disconnect();
		}
	}

	/**
	 * @return the connection failure for an exception of JSch or of the network
	 */
	static ConnectionException failure(Exception e, ConnectionSpec hop, int port) {
		String address = hop.getAddress();
		// String.valueOf turns a null message into "null", so the checks below never throw.
		String text = String.valueOf(e.getMessage());
		// The whole cause chain is searched because JSch wraps network errors in JSchException.
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof UnknownHostException) {
				return new OfflineException(ConnectionMessage.UNKNOWN_HOST, e, address);
			}
			if (t instanceof SocketTimeoutException) {
				return new OfflineException(ConnectionMessage.CONNECT_TIMEOUT, e, address, Integer.valueOf(port),
						Integer.valueOf(hop.getConnectionTimeoutMillis()));
			}
			if (t instanceof ConnectException || t instanceof NoRouteToHostException) {
				return new OfflineException(ConnectionMessage.UNREACHABLE, e, address, Integer.valueOf(port),
						t.getMessage());
			}
		}
		// Where no cause type tells, the message text decides, e.g. "Auth fail" gives
		// LOGIN_REFUSED.
		if (text.startsWith("Auth ")) { //$NON-NLS-1$
			return new ConnectionException(ConnectionMessage.LOGIN_REFUSED, e, address, hop.getUserName());
		}
		if (text.contains("HostKey")) { //$NON-NLS-1$
			return new ConnectionException(ConnectionMessage.HOST_KEY_REJECTED, e, address, text);
		}
		if (text.startsWith("timeout")) { //$NON-NLS-1$
			return new OfflineException(ConnectionMessage.CONNECT_TIMEOUT, e, address, Integer.valueOf(port),
					Integer.valueOf(hop.getConnectionTimeoutMillis()));
		}
		return new OfflineException(ConnectionMessage.UNREACHABLE, e, address, Integer.valueOf(port), text);
	}

	@Override
	public String toString() {
		return spec.toString();
	}
}
