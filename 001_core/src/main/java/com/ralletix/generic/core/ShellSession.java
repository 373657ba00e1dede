package com.ralletix.generic.core;

import com.ralletix.core.AbstractShell;
import com.ralletix.core.CommandOptions;
import com.ralletix.core.CommandResponse;
import com.ralletix.core.MessageException;
import com.ralletix.core.OutputFilter;
import com.ralletix.core.PromptPattern;
import com.ralletix.core.RegexPrompt;
import com.ralletix.core.SessionContext;
import com.ralletix.core.ShellCommandException;
import com.ralletix.core.ShellConnection;
import com.ralletix.core.ShellErrorCode;
import com.ralletix.core.CommandOutput;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ShellSession extends AbstractShell<ShellResponse> {
	/**
	 * The regex prompt pattern assigned to the pattern matcher responsible for
	 * determining system prompts.
	 */
	private static final Pattern PROMPT_PATTERN = Pattern
		.compile(CommandStrings.PROMPT_REGEX);

	/**
	 * The regex prompt pattern matcher used to identify system prompts.
	 */
	private static final PromptPattern PROMPT_MATCHER = new RegexPrompt(
		PROMPT_PATTERN);

	public static final Pattern TOKEN_PATTERN = Pattern
		.compile(CommandStrings.NON_WHITESPACE_REGEX);

	public ShellSession(SessionContext context, ShellConnection connection,
			IProgressMonitor monitor) {
		super(context, connection);
		setPromptPattern(PROMPT_MATCHER);
		initialize(monitor);
	}

	/**
	 * Progress units: 3 for reading the initial output, 1 for the remainder.
	 */
	protected void login(IProgressMonitor monitor) {
		/**
		 * At this point we don't know what kind of command interpreter we are
		 * connected to. The initial output is taken as the command
		 * interpreter's current prompt; it must look like a shell prompt, and
		 * is then used as a literal prompt pattern.
		 */
		SubMonitor progress = SubMonitor.convert(monitor, 4);
		getConnection().readOutput("<initial-login>", PROMPT_MATCHER, null, //$NON-NLS-1$
			progress.newChild(3));

		final ShellResponse prompt;
		// A missing initial output means the host sent nothing that matched the generic prompt.
		if (getConnection().getLastOutput() == null) {
			throw new MessageException(
					ShellErrorCode.NO_INITIAL_RESPONSE);
		}
		progress.done();

		/**
		 * Compose a response from the initial shell connect...
		 */
		prompt = new ShellResponse(getConnection().getLastOutput());
		String commandPrompt = prompt.getResponse();

		// The whole line must match, so a prompt with text after its terminator is rejected.
		Matcher matcher = PROMPT_PATTERN.matcher(commandPrompt);
		if (!matcher.matches()) {
			throw new ShellException(
					ShellError.PROMPT_NOT_SHELL_MODE, commandPrompt);
		}
		// Quoting turns the exact observed prompt into a literal pattern. Later reads stop only at
		// that prompt, not at any line ending in > # $ or %.
		setPromptRegex(Pattern.compile(Pattern.quote(commandPrompt)));
		setPromptPattern(new RegexPrompt(getPromptRegex()));
		progress.done();
	}

	/**
	 * Load information about the currently logged in user, such as username,
	 * system name and OS version. A failed query is recorded by its short
	 * message instead of being thrown.
	 * 
	 * @param monitor the progress monitor
	 */
	protected void loadSystemInfo(IProgressMonitor monitor) {
		// Only 2 units are allocated, but the three queries each take one child, so the last child
		// can get no remaining work.
		SubMonitor progress = SubMonitor.convert(monitor, 2);

		/**
		 * Username and system name are not critical...
		 */
		try {
			// If whoami fails, the system name is not queried either; both are covered by one
			// error.
			setUserName(queryValue(CommandStrings.WHOAMI,
				TOKEN_PATTERN, CommandOptions.DEFAULT_FILTER,
				progress.newChild(1)));
			setSystemName(queryValue(
				CommandStrings.UNAME_NODE, TOKEN_PATTERN,
					CommandOptions.DEFAULT_FILTER, progress.newChild(1)));
		} catch (ShellCommandException e) {
			setUserInfoError(e.getShortMessage());
		}

		/**
		 * OS version is not critical either...
		 */
		try {
			setOsVersion(queryValue(CommandStrings.UNAME_RELEASE,
				TOKEN_PATTERN, CommandOptions.DEFAULT_FILTER,
				progress.newChild(1)));
		} catch (ShellCommandException e) {
			setOsVersionError(e.getShortMessage());
		}
	}

	public ShellResponse runCommand(String command, IProgressMonitor monitor) {
		return executeCommand(command, null, monitor);
	}

	public ShellResponse executeCommand(String command, OutputFilter filter,
			IProgressMonitor monitor) {
		PromptPattern currentPrompt = getPromptPattern();

		/**
		 * The prompt of the last response is taken before the command is sent;
		 * it is the prior prompt of the new response.
		 */
		String priorPrompt = getLastResponse().getResponse();
		CharSequence output = sendCommand(command, true, currentPrompt, filter,
			monitor);
		return new ShellResponse(priorPrompt, command, output.toString());
	}

	protected String getLineSeparator() {
		return CommandStrings.NEWLINE;
	}

	protected ShellResponse getLastResponse() {
		// A new response is built from the connection on each call; nothing is cached.
		CommandOutput output = getConnection().getLastOutput();
		return new ShellResponse(output);
	}

	@Override
	protected CommandResponse getLastCommandResponse() {
		return getLastResponse();
	}

	@Override
	public UnixHostInfo getHostInfo() {
		return (UnixHostInfo) super.getHostInfo();
	}

	/**
	 * Close the shell session by issuing the "exit" command to the remote host.
	 */
	public void logout(IProgressMonitor monitor) {
		SubMonitor subtask = SubMonitor.convert(monitor, CommandStrings.EXIT, 1);
		// prepareClose runs before "exit" is written, because the remote side closes the
		// connection on exit.
		prepareClose();
		writeCommand(CommandStrings.EXIT, true, subtask);
	}
}
