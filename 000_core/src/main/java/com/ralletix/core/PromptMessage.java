package com.ralletix.core;

/**
 * A message shown to the user while they act on a configuration (a prompt's hint, a drag and
 * drop's outcome), with its severity and the action it comes from.
 */
public class PromptMessage implements MessageInfo {

	private final Severity severity;

	private final ActionType actionType;

	private final String message;

	/**
	 * @param severity   the severity
	 * @param actionType the action the message comes from
	 * @param message    the text
	 */
	public PromptMessage(Severity severity, ActionType actionType, String message) {
		this.severity = severity;
		this.actionType = actionType;
		this.message = message;
	}

	@Override
	public Severity getSeverity() {
		return severity;
	}

	@Override
	public ActionType getActionType() {
		return actionType;
	}

	@Override
	public int id() {
		// Derived from the text alone, so messages with the same text share an id whatever their
		// severity or action.
		return message.hashCode();
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getShortMessage() {
		// Short and full message are the same text, and there is no help context.
		return message;
	}

	@Override
	public String getHelpContextId() {
		return null;
	}

	@Override
	public String toString() {
		return severity.getName() + ": " + message; //$NON-NLS-1$
	}
}
