package com.ralletix.core;

/**
 * A problem a check of a configuration found, and the element it is about.
 */
public class ValidationResult implements MessageInfo {

	private final ConfigurationTarget target;

	private final Severity severity;

	private final ActionType actionType;

	/**
	 * A number that identifies the message. It is kept apart from the message text.
	 */
	private final int id;

	private final String message;

	/**
	 * @param target     the element the problem is about, or null for the whole configuration
	 * @param severity   the severity
	 * @param actionType the action the problem came from
	 * @param id         the id of the message
	 * @param message    the message
	 */
	public ValidationResult(ConfigurationTarget target, Severity severity, ActionType actionType, int id, String message) {
		this.target = target;
		this.severity = severity;
		this.actionType = actionType;
		this.id = id;
		this.message = message;
	}

	/** @return the element the problem is about, or null */
	public ConfigurationTarget getTarget() {
		return target;
	}

	@Override
	public ActionType getActionType() {
		return actionType;
	}

	@Override
	public Severity getSeverity() {
		return severity;
	}

	@Override
	public int id() {
		return id;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getShortMessage() {
		// No shorter form is kept, so the short message is the full message.
		return message;
	}

	@Override
	public String getHelpContextId() {
		// These results carry no help context.
		return null;
	}

	@Override
	public String toString() {
		// Needs a non-null severity.
		return severity.getName() + ": " + message; //$NON-NLS-1$
	}
}
