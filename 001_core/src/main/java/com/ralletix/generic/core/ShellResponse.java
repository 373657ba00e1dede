/*
 * Splits raw shell output into the full text, the trimmed last line as the response (the prompt
 * that ended the output) and the text before it as the tail. The echoed command is removed first.
 * ShellSession builds one per command and from the connection's last output, and the platform
 * detector builds one to read its probe.
 */
package com.ralletix.generic.core;

import com.ralletix.core.CommandOutput;
import com.ralletix.core.CommandResponse;
import com.ralletix.core.TextUtils;
import com.ralletix.core.XmlDocument;

public class ShellResponse implements CommandResponse {
	private final String command;
	private final String fullResponse;
	private final String response;
	private final String tail;

	/**
	 * For output not tied to a sent command: the prior prompt is empty, and the command line comes
	 * from the output itself.
	 */
	ShellResponse(CommandOutput response) {
		this("", response.getCommandLine(), response.getOutputText()); //$NON-NLS-1$
	}

	ShellResponse(String priorCommandPrompt, String command, String response) {
		// All three arguments must be non-null; each check throws a NullPointerException naming
		// the missing part.
		if (priorCommandPrompt == null) {
			throw new NullPointerException(getClass().getSimpleName()
					+ ": missing priorCommandPrompt"); //$NON-NLS-1$
		}
		if (command == null) {
			throw new NullPointerException(getClass().getSimpleName()
					+ ": missing command"); //$NON-NLS-1$
		}
		this.command = command;
		if (response == null) {
			throw new NullPointerException(getClass().getSimpleName()
					+ ": missing fullResponse"); //$NON-NLS-1$
		}
		this.fullResponse = response;

		/**
		 * Strip the requested command if found in the response...
		 */
		String strippedResponse = response;
		// The echo is skipped with any spaces, then any carriage returns, then at most one
		// newline; e.g. command "ls" and output "ls \r\nfoo\n$ " leave "foo\n$ ".
		if (response.startsWith(command)) {
			int i = command.length();
			while (i < strippedResponse.length() && strippedResponse.charAt(i) == ' ') {
				i++;
			}
			while (i < strippedResponse.length() && strippedResponse.charAt(i) == '\r') {
				i++;
			}
			if (i < strippedResponse.length() && strippedResponse.charAt(i) == '\n') {
				i++;
			}
			strippedResponse = strippedResponse.substring(i);
		}

		// The response is the last line, normally the next prompt; the tail is everything before
		// it.
		this.response = TextUtils.trim(
			TextUtils.lastLine(strippedResponse)).toString();
		this.tail = TextUtils.stripLastLine(strippedResponse);
	}

	public String getCommand() {
		return command;
	}

	public String getFullResponse() {
		return fullResponse;
	}

	public String getTail() {
		return tail;
	}

	public XmlDocument getXmlResponse() {
		throw new UnsupportedOperationException(
				"getXmlResponse() not implemented");
	}

	public String getXmlTail() {
		throw new UnsupportedOperationException("getXmlTail() not implemented");
	}

	public String getResponse() {
		return response;
	}

	/**
	 * No error code is parsed from shell output, so -1 and a null message are returned.
	 */
	public int getErrorCode() {
		return -1;
	}

	public String getErrorMessage() {
		return null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + fullResponse; //$NON-NLS-1$
	}

}
