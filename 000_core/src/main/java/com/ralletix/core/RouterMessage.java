package com.ralletix.core;

/**
 * The messages reported about a router and shown on its file (see {@link DeviceMessage}). The
 * arguments of {@link #getDeviceMessage(Object...)} fill the %s placeholders in order.
 */
public enum RouterMessage implements DeviceMessageKey, CoreErrorAdapter {

	/** The router reports no router id of its own. */
	ROUTER_ID_NOT_CONFIGURED(Severity.WARNING, "Router ID not configured on the router", //$NON-NLS-1$
			"com.ralletix.ui.router_properties"), //$NON-NLS-1$

	/** Several router files carry the same router id (%s: the id, %s: the files). */
	DUPLICATE_ROUTER_ID(Severity.ERROR, "More than one router with Router ID \"%s\" found in the workspace: %s", //$NON-NLS-1$
			null);

	private final Severity severity;
	private final MessageDetails details;

	RouterMessage(Severity severity, String message, String helpContextId) {
		this.severity = severity;
		// Only the message and help context id are given here; the short message comes from
		// MessageDetails.
		this.details = new MessageDetails(message, null, helpContextId);
	}

	@Override
	public String getId() {
		// The id is the constant's name, so renaming a constant changes the id of messages
		// recorded with it.
		return name();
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

	/**
	 * @param args the values for the placeholders
	 * @return the message to record on the routers concerned, keyed by this constant
	 */
	public DeviceMessage getDeviceMessage(Object... args) {
		// The constant is passed both as the message key and as the error adapter.
		// DUPLICATE_ROUTER_ID takes two arguments: the id and the files.
		return new DeviceMessage(this, severity, this, args);
	}
}
