package com.ralletix.core;

/**
 * The errors of connections to routers and hosts: CLI sessions, file transfers and connection
 * tests. The parameters fill the %s placeholders in order.
 */
public enum ConnectionMessage implements HelpableMessage {

	/** Parameter: device name. */
	OFFLINE_CONNECTION_NOT_SUPPORTED("The operation needs a connection to %s, which is offline."), //$NON-NLS-1$

	/** Parameter: router name. */
	CONNECTION_WAIT_CANCELLED("Waiting for the connection to %s was cancelled."), //$NON-NLS-1$

	/** Parameter: router name. */
	CONNECT_CANCELLED("Connecting to %s was cancelled."), //$NON-NLS-1$

	/** Parameter: setting name. */
	MISSING_SETTING("No %s is set for the connection."), //$NON-NLS-1$

	/** Parameter: address. */
	UNKNOWN_HOST("Host %s is unknown.", "Unknown host %s."), //$NON-NLS-1$ //$NON-NLS-2$

	/** Parameter: address. */
	INVALID_ADDRESS("%s is not a valid host name or IP address."), //$NON-NLS-1$

	/** Parameters: address, port, error text. */
	UNREACHABLE("Cannot connect to %s port %s: %s", "Cannot connect to %s port %s."), //$NON-NLS-1$ //$NON-NLS-2$

	/** Parameters: address, port, timeout in milliseconds. */
	CONNECT_TIMEOUT("No answer from %s port %s within %s ms.", "No answer from %s port %s."), //$NON-NLS-1$ //$NON-NLS-2$

	/** Parameters: address, user name. */
	LOGIN_REFUSED("Login to %s as %s refused."), //$NON-NLS-1$

	/** Parameters: address, error text. */
	HOST_KEY_REJECTED("The host key of %s was not accepted: %s", "Host key of %s not accepted."), //$NON-NLS-1$ //$NON-NLS-2$

	/** Parameter: error text. */
	INVALID_PRIVATE_KEY("The SSH private key cannot be read: %s", "Invalid SSH private key."), //$NON-NLS-1$ //$NON-NLS-2$

	/** No parameter. */
	WRONG_PASSPHRASE("The passphrase does not decrypt the SSH private key."), //$NON-NLS-1$

	/** Parameter: address. */
	NO_PROMPT("No prompt from %s after login."), //$NON-NLS-1$

	/** Parameters: address, error text. */
	CONNECTION_LOST("The connection to %s failed: %s", "The connection to %s failed."), //$NON-NLS-1$ //$NON-NLS-2$

	/** Parameters: target address, jump host address, error text. */
	JUMP_HOST_FAILED("Cannot reach %s through jump host %s: %s", "Cannot reach %s through jump host %s."), //$NON-NLS-1$ //$NON-NLS-2$

	/** Parameters: transfer method, file, address, error text. */
	TRANSFER_FAILED("%s transfer of %s with %s failed: %s", "%s transfer of %s failed."), //$NON-NLS-1$ //$NON-NLS-2$

	/** Parameters: CLI method, address, error text. */
	CLI_TEST_FAILED("%s connection to %s failed: %s", "%s connection to %s failed: %s"), //$NON-NLS-1$ //$NON-NLS-2$

	/** Parameters: transfer method, address, error text. */
	FILE_TRANSFER_TEST_FAILED("%s file transfer connection to %s failed: %s", //$NON-NLS-1$
			"%s file transfer connection to %s failed: %s"); //$NON-NLS-1$

	/**
	 * Both texts and the help context come from MessageDetails; the constants only choose which
	 * texts to give.
	 */
	private final MessageDetails details;

	/**
	 * For constants with one text; how MessageDetails fills the short message from it is its own
	 * rule.
	 */
	ConnectionMessage(String message) {
		this.details = new MessageDetails(message);
	}

	/**
	 * The short text takes only the leading parameters of the full one, so one parameter array
	 * serves both: UNREACHABLE's short text uses the address and port and leaves out the error
	 * text. No help context is given.
	 */
	ConnectionMessage(String message, String shortMessage) {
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
