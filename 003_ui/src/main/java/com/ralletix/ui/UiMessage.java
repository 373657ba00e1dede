package com.ralletix.ui;

import com.ralletix.core.ErrorCode;
import com.ralletix.core.MessageDetails;

/**
 * The error messages of the UI plug-in, raised through {@link UiException}. The parameters fill
 * the %s placeholders in order; the comment of each constant lists them.
 */
public enum UiMessage implements ErrorCode {

	/** Parameters: error text. */
	COMPARE_EDIT_INPUT_FAILURE("Failed to load the configuration for comparison: %s"), //$NON-NLS-1$

	/** Parameters: error text. */
	EDIT_ROUTER_FAILURE("Failed to open the router editor: %s"), //$NON-NLS-1$

	/** Parameters: error text. */
	EDIT_ROUTERS_FAILURE("Failed to load the router editors: %s"), //$NON-NLS-1$

	/**
	 * Parameters: required interface name, the object created instead (<code>null</code> when none
	 * was); the error text that may follow is not shown, the cause carries it.
	 */
	EDIT_ROUTER_NOT_INSTANTIATED("The router editor extension could not be created as a %s (created: %s)"), //$NON-NLS-1$

	/** Parameters: extension point id, router type, the router editors found. */
	EDIT_ROUTER_NO_MATCH("No router editor of extension point %s supports router type %s; router editors: %s"), //$NON-NLS-1$

	/** Parameters: extension point id, number of matches, router type, the matching router editors. */
	EDIT_ROUTER_TOO_MANY_MATCHES("Extension point %s has %s router editors for router type %s: %s"), //$NON-NLS-1$

	/** Parameters: error text. */
	EXTERNALTOOLS_TEMPLATE_LOAD_FAILURE("Failed to load the external tools templates: %s"), //$NON-NLS-1$

	/** Parameters: file, error text. */
	MARKERS_PROBLEM("Failed to update the problem markers of %s: %s"), //$NON-NLS-1$

	/** No parameters. */
	NO_ROUTER_SELECTED("No router selected"), //$NON-NLS-1$

	/** Parameters: error text (description of the out of memory error). */
	OUT_OF_MEMORY("Out of memory: %s"), //$NON-NLS-1$

	/** Parameters: secure storage id, error text. */
	SECURE_STORAGE_DELETE_FAILURE("Failed to delete %s from secure storage: %s"), //$NON-NLS-1$

	/** Parameters: secure storage id, error text. */
	SECURE_STORAGE_GET_FAILURE("Failed to read %s from secure storage: %s"), //$NON-NLS-1$

	/** Parameters: secure property name, error text. */
	SECURE_STORAGE_SET_FAILURE("Failed to store %s in secure storage: %s"), //$NON-NLS-1$

	/** Parameters: secure property ids, error text. */
	SECURE_STORAGE_SETS_FAILURE("Failed to store %s in secure storage: %s"), //$NON-NLS-1$

	/** Parameters: file, error text. */
	UPDATE_VALIDATION_MARKERS_FAILURE("Failed to update the validation markers of %s: %s"); //$NON-NLS-1$

	/**
	 * SECURE_STORAGE_SET_FAILURE and SECURE_STORAGE_SETS_FAILURE share one text, so only the
	 * constant, not the message, tells a single property from several.
	 */
	private final MessageDetails details;

	/**
	 * The text keeps its %s placeholders. Each constant's parameter comment must list as many
	 * values as it has placeholders, in the same order.
	 */
	UiMessage(String message) {
		this.details = new MessageDetails(message);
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
