package com.ralletix.core;

/**
 * The errors of reading a {@link SecureValue}. Parameters: property key, secure storage id.
 */
public enum SecureValueMessage implements HelpableMessage {

	/**
	 * The full texts take the key and then the id. The short texts have one placeholder, for the
	 * key.
	 */
	NO_ENCRYPTED_VALUE("No value is kept in secure storage for property %s (id %s)", //$NON-NLS-1$
			"no value stored for %s"), //$NON-NLS-1$

	VALUE_NOT_ENCRYPTED("The value of property %s is kept unencrypted in secure storage (id %s)", //$NON-NLS-1$
			"the stored value of %s is not encrypted"); //$NON-NLS-1$

	private final MessageDetails details;

	SecureValueMessage(String message, String shortMessage) {
		// These messages have no help context id.
		this.details = new MessageDetails(message, shortMessage, null);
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
