package com.ralletix.core;

import java.io.IOException;
import java.io.Writer;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Base of the shell sessions on a host over a {@link ShellConnection}: a subclass logs in
 * (recognising the prompt), loads what it learns about the user and the system, and builds its
 * responses from the connection's output.
 *
 * @param <R> the type of the responses to commands
 */
public abstract class AbstractShell<R extends CommandResponse> implements Shell {

	private final ShellConnection connection;

	private final AbstractQuery hostInfo;

	private PromptPattern promptPattern;

	private Pattern promptRegex;

	private String userName;

	private String systemName;

	private String osVersion;

	private String userInfoError;

	private String osVersionError;

	/**
	 * @param context what the session is opened for; it makes the session's host information
	 * @param connection the connection to the host's shell, whose first output is not read yet
	 */
	protected AbstractShell(SessionContext context, ShellConnection connection) {
		this.connection = connection;
		// The host information is made once, when the session is built, so it is there before
		// login runs.
		this.hostInfo = context.createHostInfo();
	}

	/**
	 * Logs in and loads the system information.
	 *
	 * @param monitor the progress monitor
	 */
	protected void initialize(IProgressMonitor monitor) {
		// Login must come first: the system information is read by commands whose output ends at
		// the prompt recognised at login.
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		login(progress.newChild(1));
		loadSystemInfo(progress.newChild(1));
	}

	/**
	 * Reads the host's first output and recognises its prompt, which becomes the prompt pattern.
	 *
	 * @param monitor the progress monitor
	 */
	protected abstract void login(IProgressMonitor monitor);

	/**
	 * Loads the user name, system name and OS version.
	 *
	 * @param monitor the progress monitor
	 */
	protected abstract void loadSystemInfo(IProgressMonitor monitor);

	/**
	 * Runs a command and reads its output up to the next prompt.
	 *
	 * @param command the command
	 * @param filter the output filter, or <code>null</code>
	 * @param monitor the progress monitor
	 * @return the response
	 * @throws ShellCommandException if the command cannot be sent or no prompt follows it
	 */
	public abstract R executeCommand(String command, OutputFilter filter, IProgressMonitor monitor);

	/**
	 * @return the response built from the connection's last output
	 */
	protected abstract CommandResponse getLastCommandResponse();

	/**
	 * @return the characters that end a command sent to the host
	 */
	protected abstract String getLineSeparator();

	/**
	 * Runs a command whose whole output (without the prompt) is one value of a known form.
	 *
	 * @param command the command
	 * @param pattern the form the value must match as a whole
	 * @param filter the output filter, or <code>null</code>
	 * @param monitor the progress monitor
	 * @return the value, trimmed
	 * @throws ShellCommandException if the command fails or its output does not match the pattern
	 */
	public String queryValue(String command, Pattern pattern, OutputFilter filter,
			IProgressMonitor monitor) {
		// The trimmed output must match the pattern as a whole (matches, not find), so any extra
		// text or extra line makes the command fail.
		String value = TextUtils.trim(executeCommand(command, filter, monitor).getTail()).toString();
		if (!pattern.matcher(value).matches()) {
			throw new ShellCommandException(ShellErrorCode.UNEXPECTED_RESPONSE, command, value);
		}
		return value;
	}

	/**
	 * Sends a command and reads its output up to the prompt.
	 *
	 * @param command the command
	 * @param newline whether to end the command with the line separator
	 * @param prompt the prompt that ends the output
	 * @param filter the output filter, or <code>null</code>
	 * @param monitor the progress monitor
	 * @return the output, filtered
	 * @throws ShellCommandException if the command cannot be sent or no prompt follows it
	 */
	protected CharSequence sendCommand(String command, boolean newline, PromptPattern prompt,
			OutputFilter filter, IProgressMonitor monitor) {
		// Two units of work: one for writing the command, one for reading its output.
		SubMonitor progress = SubMonitor.convert(monitor, command, 2);
		writeCommand(command, newline, progress.newChild(1));
		CharSequence output = connection.readOutput(command, prompt, filter, progress.newChild(1));
		// Failure is judged from the connection's last output, not from the returned text; when
		// that is null, the command counts as unanswered.
		if (connection.getLastOutput() == null) {
			throw new ShellCommandException(ShellErrorCode.NO_COMMAND_RESPONSE, command);
		}
		return output;
	}

	/**
	 * Sends a command without reading its output.
	 *
	 * @param command the command
	 * @param newline whether to end the command with the line separator
	 * @param monitor the progress monitor
	 * @throws ShellCommandException if the command cannot be written to the connection
	 */
	protected void writeCommand(String command, boolean newline, IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, command, 1);
		try {
			Writer writer = connection.getWriter();
			// With newline false the text goes out exactly as given, for input that must not end
			// in the line separator.
			writer.write(newline ? command + getLineSeparator() : command);
			// Flushing sends the command at once; without it the host may never see the command,
			// and the read that follows would wait for a prompt that never comes.
			writer.flush();
		} catch (IOException e) {
			throw new ShellCommandException(ShellErrorCode.COMMAND_NOT_SENT, e, command);
		}
		// Reached only when the write succeeded; on failure the exception leaves the monitor as it
		// is.
		progress.done();
	}

	/**
	 * Tells the connection that the host is about to close it; called before the command that ends
	 * the session is sent.
	 */
	protected void prepareClose() {
		connection.prepareClose();
	}

	/**
	 * @return the connection to the host's shell
	 */
	public ShellConnection getConnection() {
		return connection;
	}

	@Override
	public AbstractQuery getHostInfo() {
		return hostInfo;
	}

	/**
	 * @return the prompt that ends the output of commands
	 */
	public PromptPattern getPromptPattern() {
		return promptPattern;
	}

	/**
	 * @param promptPattern the prompt that ends the output of commands
	 */
	protected void setPromptPattern(PromptPattern promptPattern) {
		this.promptPattern = promptPattern;
	}

	/**
	 * @return the expression of the prompt recognised at login, or <code>null</code> before login
	 */
	public Pattern getPromptRegex() {
		return promptRegex;
	}

	/**
	 * @param promptRegex the expression of the prompt recognised at login
	 */
	protected void setPromptRegex(Pattern promptRegex) {
		this.promptRegex = promptRegex;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	protected void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String getSystemName() {
		return systemName;
	}

	protected void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	@Override
	public String getOsVersion() {
		return osVersion;
	}

	protected void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	@Override
	public String getUserInfoError() {
		return userInfoError;
	}

	protected void setUserInfoError(String userInfoError) {
		this.userInfoError = userInfoError;
	}

	@Override
	public String getOsVersionError() {
		return osVersionError;
	}

	protected void setOsVersionError(String osVersionError) {
		this.osVersionError = osVersionError;
	}
}
