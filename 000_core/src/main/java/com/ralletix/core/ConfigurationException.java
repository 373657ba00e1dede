package com.ralletix.core;

/**
 * Thrown when a configuration element cannot be found or changed, for example when an edit path
 * does not resolve in a model, or a section is dropped onto one of its own children.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The element the problem is about, or null. */
	private final transient ConfigElement element;

	/**
	 * @param message the message
	 */
	public ConfigurationException(String message) {
		this(message, null);
	}

	/**
	 * @param message the message
	 * @param element the element the problem is about, or null
	 */
	public ConfigurationException(String message, ConfigElement element) {
		super(message);
		// The element is transient: it is not written when the exception is serialized, so a
		// deserialized copy returns null from getElement and getConfigurationPart even when one
		// was given here.
		this.element = element;
	}

	/**
	 * @return the element the problem is about, or null
	 */
	public ConfigElement getElement() {
		return element;
	}

	/**
	 * @return the element the problem is about, or null (same as {@link #getElement()})
	 */
	public ConfigElement getConfigurationPart() {
		return element;
	}

	/**
	 * @return the message without the element's location
	 */
	public String getShortMessage() {
		return getMessage();
	}
}
