package com.ralletix.core;

/**
 * The error messages of the core plug-in. The parameters fill the %s placeholders in order.
 * They are also reachable as the constants of {@link ErrorCode}.
 */
public enum CoreMessage implements ErrorCode {

	/**
	 * The number and order of the %s placeholders must match the parameters listed on the
	 * ErrorCode constant of the same name.
	 */
	FILE_NOT_FOUND("File %s not found"), //$NON-NLS-1$

	FILE_READ_FAILURE("Failed to read file %s: %s"), //$NON-NLS-1$

	FILE_WRITE_FAILURE("Failed to write file %s: %s"), //$NON-NLS-1$

	FILE_DELETE_FAILURE("Failed to delete file %s: %s"), //$NON-NLS-1$

	FILE_RENAME_FAILURE("Failed to rename file %s to %s: %s"), //$NON-NLS-1$

	FILE_REFRESH_FAILURE("Failed to refresh %s: %s"), //$NON-NLS-1$

	TO_XML_FAILED("Failed to convert %s to XML: %s"), //$NON-NLS-1$

	FROM_XML_FAILED("Failed to read XML file %s as %s: %s"), //$NON-NLS-1$

	PREFERENCES_INITIALIZATION_ERROR("Failed to initialize preferences %s: %s"); //$NON-NLS-1$

	/**
	 * Each constant wraps its text once, and the getters below only delegate to it.
	 */
	private final MessageDetails details;

	CoreMessage(String message) {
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
