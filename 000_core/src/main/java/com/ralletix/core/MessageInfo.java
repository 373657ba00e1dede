package com.ralletix.core;

/**
 * A message about a configuration element or a user action (validation results, prompts), with
 * its severity.
 */
public interface MessageInfo extends CoreErrorAdapter {

	/**
	 * @return the severity of the message
	 */
	Severity getSeverity();

	/**
	 * @return the action the message comes from
	 */
	ActionType getActionType();

	/**
	 * @return an id identifying this message, so that a changed message can be told from the one
	 *         already shown
	 */
	int id();
}
