package com.ralletix.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

/**
 * Opens the file transfer connections to routers: SFTP on the SSH port (through the SSH jump
 * hosts), FTP on the FTP port with an active or passive data connection, and file transfer over
 * the router's CLI session.
 */
public final class FileTransferService {

	/**
	 * This class holds no state; every create call builds a new connection.
	 */
	private static final FileTransferService INSTANCE = new FileTransferService();

	private FileTransferService() {
	}

	public static FileTransferService getInstance() {
		return INSTANCE;
	}

	/**
	 * Connects and logs in for file transfers.
	 *
	 * @param spec where and how to connect; its ports, FTP data connection mode and credentials
	 *            are used
	 * @param method the file transfer method
	 * @param monitor the progress monitor, or <code>null</code>
	 * @return the open file transfer connection
	 * @throws OfflineException if the router cannot be reached
	 * @throws ConnectionException if the login is refused
	 */
	public FileTransfer create(ConnectionSpec spec, FileTransferMethod method, IProgressMonitor monitor) {
		// There is one unit of work, used only by the CLI case. SFTP and FTP connect without
		// reporting progress.
		SubMonitor progress = SubMonitor.convert(monitor, "Connect for file transfer", 1); //$NON-NLS-1$
		switch (method) {
		case SFTP:
			return new SftpTransfer(spec);
		case FTP:
			return new FtpTransfer(spec);
		case FTP_OVER_CLI:
			return new CliTransfer(RouterConnection.open(spec, null, progress.newChild(1)));
		default:
			// This is reached only by a constant that has no case above.
			throw new IllegalArgumentException("Unknown file transfer method " + method); //$NON-NLS-1$
		}
	}

	/**
	 * SFTP on an SSH session.
	 */
	private static final class SftpTransfer extends FileTransfer {

		private final List<Session> sessions;

		private final ChannelSftp channel;

		SftpTransfer(ConnectionSpec spec) {
			super(FileTransferMethod.SFTP, spec.getAddress());
			int port = spec.getPort(FileTransferMethod.SFTP);
			// The SFTP channel opens on the last session of this list.
			sessions = RouterConnection.openSessions(spec, port);
			try {
				channel = (ChannelSftp) sessions.get(sessions.size() - 1).openChannel("sftp"); //$NON-NLS-1$
				// The connection timeout is reused for the channel.
				channel.connect(spec.getConnectionTimeoutMillis());
			} catch (JSchException e) {
				// This frees the sessions already open. The channel is still null if openChannel
				// failed, which drop checks.
				drop();
				throw RouterConnection.failure(e, spec, port);
			}
		}

		@Override
		public void put(InputStream contents, String remotePath, IProgressMonitor monitor) {
			try {
				channel.put(contents, remotePath);
			} catch (SftpException e) {
				throw transferFailure(remotePath, e.getMessage(), e);
			}
		}

		@Override
		public void get(String remotePath, OutputStream contents, IProgressMonitor monitor) {
			try {
				channel.get(remotePath, contents);
			} catch (SftpException e) {
				throw transferFailure(remotePath, e.getMessage(), e);
			}
		}

		@Override
		public boolean isStale() {
			// A transfer is stale when the channel was lost without close being called; a closed
			// transfer is never stale.
			return !isClosed() && !channel.isConnected();
		}

		@Override
		protected void drop() {
			if (channel != null) {
				channel.disconnect();
			}
			// Sessions are disconnected in reverse list order, so the one carrying the channel
			// goes first.
			for (int i = sessions.size() - 1; i >= 0; i--) {
				sessions.get(i).disconnect();
			}
		}
	}

	/**
	 * FTP, binary, with the data connection mode of the router.
	 */
	private static final class FtpTransfer extends FileTransfer {

		private final FTPClient client = new FTPClient();

		FtpTransfer(ConnectionSpec spec) {
			super(FileTransferMethod.FTP, spec.getAddress());
			int port = spec.getPort(FileTransferMethod.FTP);
			int timeout = spec.getConnectionTimeoutMillis();
			// One timeout covers the connect, the replies and the data transfers.
			client.setConnectTimeout(timeout);
			client.setDefaultTimeout(timeout);
			client.setDataTimeout(Duration.ofMillis(timeout));
			try {
				client.connect(spec.getAddress(), port);
				// connect returns on any greeting. A greeting that is not 2xx (such as 421)
				// refuses the session and is reported as unreachable.
				if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
					throw new OfflineException(ConnectionMessage.UNREACHABLE, null, spec.getAddress(),
							Integer.valueOf(port), client.getReplyString().trim());
				}
				// A null password is sent as the empty string.
				if (!client.login(spec.getUserName(), Strings.isEmpty(spec.getPassword()) ? "" : spec.getPassword())) { //$NON-NLS-1$
					throw new ConnectionException(ConnectionMessage.LOGIN_REFUSED, spec.getAddress(),
							spec.getUserName());
				}
				// Any mode other than ACTIVE, including null, gives passive mode.
				if (spec.getFtpDataConnectionMode() == FtpDataConnectionMode.ACTIVE) {
					client.enterLocalActiveMode();
				} else {
					client.enterLocalPassiveMode();
				}
				// Binary mode passes the bytes unchanged, whereas the FTP default ASCII type may
				// rewrite line ends.
				client.setFileType(FTP.BINARY_FILE_TYPE);
			} catch (IOException e) {
				drop();
				throw RouterConnection.failure(e, spec, port);
			} catch (RuntimeException e) {
				drop();
				throw e;
			}
		}

		@Override
		public void put(InputStream contents, String remotePath, IProgressMonitor monitor) {
			try {
				// storeFile reports a refused transfer by returning false rather than throwing, so
				// the reply text becomes the reason.
				if (!client.storeFile(remotePath, contents)) {
					throw transferFailure(remotePath, client.getReplyString().trim(), null);
				}
			} catch (IOException e) {
				throw transferFailure(remotePath, e.getMessage(), e);
			}
		}

		@Override
		public void get(String remotePath, OutputStream contents, IProgressMonitor monitor) {
			try {
				if (!client.retrieveFile(remotePath, contents)) {
					throw transferFailure(remotePath, client.getReplyString().trim(), null);
				}
			} catch (IOException e) {
				throw transferFailure(remotePath, e.getMessage(), e);
			}
		}

		@Override
		public boolean isStale() {
			return !isClosed() && !client.isConnected();
		}

		@Override
		public void close(IProgressMonitor monitor) {
			try {
				// This logs out before the base close drops the socket.
				if (client.isConnected()) {
					client.logout();
				}
			} catch (IOException e) {
				// The server dropped the connection first.
			}
			super.close(monitor);
		}

		@Override
		protected void drop() {
			try {
				if (client.isConnected()) {
					client.disconnect();
				}
			} catch (IOException e) {
				// Already dropped.
			}
		}
	}

	/**
	 * File contents passed Base64 encoded through the CLI session, written with a here-document
	 * to "base64 -d" and read with "base64". The markers around the output are written split in
	 * the command line, so the echo of the command does not hold them.
	 */
	private static final class CliTransfer extends FileTransfer {

		/**
		 * The readUntil predicate sees the raw output, which may still hold carriage returns,
		 * hence \r?.
		 */
		private static final Pattern END = Pattern.compile("@@@E(\\d+)\\r?\\n"); //$NON-NLS-1$

		/**
		 * Only lines made entirely of Base64 characters match, so a line with a space, such as an
		 * echoed command, is skipped.
		 */
		private static final Pattern BASE64_LINE = Pattern.compile("[A-Za-z0-9+/=]+"); //$NON-NLS-1$

		private static final String BEGIN_MARK = "@@@B"; //$NON-NLS-1$

		private static final String END_COMMAND = "echo \"@@\"'@E'$?"; //$NON-NLS-1$

		private final RouterConnection cli;

		CliTransfer(RouterConnection cli) {
			super(FileTransferMethod.FTP_OVER_CLI, cli.getHostName());
			this.cli = cli;
		}

		@Override
		public void put(InputStream contents, String remotePath, IProgressMonitor monitor) {
			String encoded;
			try {
				// The encoder writes lines of 76 characters ending in \n only, so no \r reaches
				// the here-document.
				encoded = Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(contents.readAllBytes());
			} catch (IOException e) {
				throw transferFailure(remotePath, e.getMessage(), e);
			}
			// The quoted delimiter stops the shell from expanding the body. Base64 lines never
			// contain '@', so the body cannot end early.
			cli.write("base64 -d > " + quote(remotePath) + " <<'@@@EOF'"); //$NON-NLS-1$ //$NON-NLS-2$
			for (String line : encoded.split("\n")) { //$NON-NLS-1$
				cli.write(line);
			}
			cli.write("@@@EOF"); //$NON-NLS-1$
			// This is sent on its own line, so $? is the exit status of base64 -d.
			cli.write(END_COMMAND);
			finish(remotePath, monitor);
		}

		@Override
		public void get(String remotePath, OutputStream contents, IProgressMonitor monitor) {
			// The same split quoting applies, so only the echo's output holds @@@B, and $? is the
			// status of base64.
			cli.write("echo \"@@\"'@B'; base64 " + quote(remotePath) + "; " + END_COMMAND); //$NON-NLS-1$ //$NON-NLS-2$
			String text = finish(remotePath, monitor);
			// finish has already removed the carriage returns, so a bare \n follows the marker.
			int start = text.indexOf(BEGIN_MARK + '\n');
			if (start < 0) {
				// Without a begin marker, the output before the status is reported as the reason.
				throw transferFailure(remotePath, text, null);
			}
			StringBuilder encoded = new StringBuilder();
			for (String line : text.substring(start + BEGIN_MARK.length() + 1).split("\n")) { //$NON-NLS-1$
				if (BASE64_LINE.matcher(line).matches()) {
					encoded.append(line);
				}
			}
			try {
				// The decoder throws IllegalArgumentException on bad input, and that is reported
				// like a write error.
				contents.write(Base64.getDecoder().decode(encoded.toString()));
			} catch (IOException | IllegalArgumentException e) {
				throw transferFailure(remotePath, e.getMessage(), e);
			}
		}

		/**
		 * Reads up to the exit status that the last command line asked for.
		 *
		 * @return the output before the status marker, without carriage returns
		 */
		private String finish(String remotePath, IProgressMonitor monitor) {
			// The read waits until both the end marker and the shell prompt have arrived.
			String text = cli.readUntil(output -> END.matcher(output).find()
					&& RouterConnection.SHELL_PROMPT.matches(output), monitor).toString().replace("\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
			Matcher end = END.matcher(text);
			// The read's stop condition required END to match, and removing \r keeps it matching
			// since \r is optional in the pattern.
			end.find();
			String before = text.substring(0, end.start());
			// Any status other than 0 fails, with the output before the marker as the reason.
			if (!"0".equals(end.group(1))) { //$NON-NLS-1$
				throw transferFailure(remotePath, before.trim(), null);
			}
			return before;
		}

		private static String quote(String path) {
			// Each ' becomes '\'' (close, escaped quote, reopen). For example, a'b gives 'a'\''b'.
			return '\'' + path.replace("'", "'\\''") + '\''; //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public boolean isStale() {
			return cli.isStale();
		}

		@Override
		public void close(IProgressMonitor monitor) {
			// This is an orderly close of the CLI session first; the base close then calls drop,
			// which disconnects it.
			cli.close(monitor);
			super.close(monitor);
		}

		@Override
		protected void drop() {
			cli.disconnect();
		}
	}

}
