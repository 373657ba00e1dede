/*
 * Shell error messages; each constant wraps its default text in a MessageDetails object, which
 * answers all the HelpableMessage getters.
 */
package com.ralletix.generic.core;

import com.ralletix.core.HelpableMessage;
import com.ralletix.core.MessageDetails;

public enum ShellError implements HelpableMessage {
	/**
	 * The %s is filled with the rejected prompt text, which ShellSession passes as the parameter.
	 */
	PROMPT_NOT_SHELL_MODE(0, "Command prompt (\"%s\") not recognized as shell mode."); //$NON-NLS-1$

	private final MessageDetails details;

	ShellError(int code, String defaultMessage) {
		this.details = new MessageDetails(defaultMessage);
	}

	public String getMessage() {
		return details.getMessage();
	}

	public String getShortMessage() {
		return details.getShortMessage();
	}

	public String getHelpContextId() {
		return details.getHelpContextId();
	}
}
