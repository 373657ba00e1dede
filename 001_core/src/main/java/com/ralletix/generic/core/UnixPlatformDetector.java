/*
 * Detects a Unix-like host by sending "uname" on an open connection. detect() identifies nothing
 * from existing output. probe() returns the "unix" key when output appears before the next prompt,
 * and null otherwise.
 */
package com.ralletix.generic.core;

import com.ralletix.core.CommandOptions;
import com.ralletix.core.LineEnding;
import com.ralletix.core.PlatformDetector;
import com.ralletix.core.PromptPattern;
import com.ralletix.core.RegexPrompt;
import com.ralletix.core.ShellConnection;
import com.ralletix.core.Strings;
import com.ralletix.core.TextUtils;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class UnixPlatformDetector implements PlatformDetector {
	private final static PromptPattern PROMPT_MATCHER = new RegexPrompt(
		Pattern.compile(CommandStrings.PROMPT_REGEX, Pattern.CASE_INSENSITIVE));

	public PromptPattern getDetectionPrompt() {
		return PROMPT_MATCHER;
	}

	public String detect(ShellConnection connection) {
		return null;
	}

	public String probe(ShellConnection connection, IProgressMonitor monitor) {
		try {
			SubMonitor subtask = SubMonitor.convert(monitor, 2);

			String output = connection.getLastOutput().getOutputText();
			// The last line already received is taken as the prompt before the command is sent.
			String prompt = TextUtils.lastLine(output);

			/** Execute the command **/
			String command = CommandStrings.UNAME;
			// The command is written and flushed straight to the connection with the ENTER line
			// ending, since no shell session exists yet.
			String eol = LineEnding.ENTER.getMessage();
			connection.getWriter().write(command + eol);
			connection.getWriter().flush();
			subtask.worked(1);

			/** See what the response is and determine the platform **/
			CharSequence result = connection.readOutput(command,
				PROMPT_MATCHER, CommandOptions.DEFAULT_FILTER, subtask);
			ShellResponse response = new ShellResponse(prompt, command,
				result.toString());

			String tail = response.getTail();
			// An empty or whitespace-only tail means uname printed nothing before the prompt, so
			// no platform is claimed.
			if (!Strings.isNotEmpty(tail) || Strings.isWhitespace(tail)) {
				return null;
			}

			return CommandStrings.UNIX;
		} catch (Throwable t) {
			// Any failure, checked or not, propagates unwrapped; sneakyThrow always throws, so
			// this throw only ends the method without a return value.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Rethrows any throwable, checked or not, without wrapping it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
