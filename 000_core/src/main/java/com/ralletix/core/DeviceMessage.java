package com.ralletix.core;

/**
 * A message a device reports about a router, such as a router id that is not configured. The
 * router records it under its key and shows it as a marker on the router file until the device
 * reports it cleared.
 */
public class DeviceMessage implements CoreErrorAdapter {

	private final DeviceMessageKey key;
	private final Severity severity;
	private final HelpableMessage text;
	private final Object[] args;

	/**
	 * @param key the kind of message
	 * @param severity its severity
	 * @param text the message texts, with %s placeholders
	 * @param args the values for the placeholders
	 */
	public DeviceMessage(DeviceMessageKey key, Severity severity, HelpableMessage text, Object... args) {
		this.key = key;
		this.severity = severity;
		this.text = text;
		// The array is kept as given, not copied. The placeholders are filled only when a text is
		// asked for.
		this.args = args;
	}

	public DeviceMessageKey getKey() {
		return key;
	}

	/**
	 * @return the key of the recorded message this one clears when the device reports it gone:
	 *         its own key
	 */
	public DeviceMessageKey getRemoval() {
		// This is the same key as getKey, so a cleared report removes the recorded message of that
		// kind.
		return key;
	}

	public Severity getSeverity() {
		return severity;
	}

	@Override
	public String getMessage() {
		// String.format throws IllegalFormatException when a placeholder has no argument left.
		return String.format(text.getMessage(), args);
	}

	@Override
	public String getShortMessage() {
		return String.format(text.getShortMessage(), args);
	}

	@Override
	public String getHelpContextId() {
		return text.getHelpContextId();
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
