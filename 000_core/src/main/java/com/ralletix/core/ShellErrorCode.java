package com.ralletix.core;

/**
 * The errors of a shell session on a host.
 */
public enum ShellErrorCode implements HelpableMessage {
	/**
	 * The host sent nothing that looks like a prompt after the connection was opened.
	 */
	NO_INITIAL_RESPONSE("No initial response from the host."), //$NON-NLS-1$

	/**
	 * The %s receives the command; it could not be written to the connection.
	 */
	COMMAND_NOT_SENT("Command \"%s\" could not be sent to the host."), //$NON-NLS-1$

	/**
	 * The %s receives the command; no prompt followed it in time.
	 */
	NO_COMMAND_RESPONSE("No response to command \"%s\"."), //$NON-NLS-1$

	/**
	 * The first %s receives the command, the second the output that did not have the expected
	 * form; the short message names only the command.
	 */
	UNEXPECTED_RESPONSE("Unexpected response to command \"%s\": \"%s\".", //$NON-NLS-1$
			"Unexpected response to command \"%s\"."); //$NON-NLS-1$

	/**
	 * The first placeholder of each text is the command; UNEXPECTED_RESPONSE adds the host's
	 * output as the second.
	 */
	private final MessageDetails details;

	ShellErrorCode(String defaultMessage) {
		this.details = new MessageDetails(defaultMessage);
	}

	ShellErrorCode(String defaultMessage, String shortMessage) {
		// The explicit short message keeps the host's output out of the short text of
		// UNEXPECTED_RESPONSE. No help context id is given.
		this.details = new MessageDetails(defaultMessage, shortMessage, null);
	}

	@Override
	public String getMessage() {
		return details.getMessage();
	}

	@Override
	public String getShortMessage() {
		return details.getShortMessage();
	}

	@Override
	public String getHelpContextId() {
		return details.getHelpContextId();
	}
}
