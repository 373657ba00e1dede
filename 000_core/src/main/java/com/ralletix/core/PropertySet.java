package com.ralletix.core;

import java.util.Collection;

/**
 * A named set of settings, such as a preference store; the user interface gives the core one
 * through {@link App#setPropertySet(PropertySet)}.
 */
public interface PropertySet {

	/**
	 * @return the name of the set, used in messages
	 */
	String getName();

	/**
	 * @return the keys of the set
	 * @throws UnsupportedOperationException if the set cannot list its keys
	 */
	Collection<String> getPropertyNames();

	/**
	 * @param key the key
	 * @return the value
	 * @throws IllegalArgumentException if the set has no such property
	 */
	String getProperty(String key);

	/**
	 * @param key the key
	 * @param defaultValue the value to return when the set has no such property
	 * @return the value, or the default
	 */
	String getProperty(String key, String defaultValue);

	/**
	 * @param key the key
	 * @return the value as a boolean
	 * @throws IllegalArgumentException if the set has no such property
	 */
	boolean getRequiredBooleanProperty(String key);

	/**
	 * @param key the key
	 * @param defaultValue the value to return when the set has no such property
	 * @return the value as a boolean, or the default
	 */
	boolean getBooleanProperty(String key, boolean defaultValue);

	/**
	 * @param key the key
	 * @return the value as an integer
	 * @throws IllegalArgumentException if the set has no such property
	 */
	int getRequiredIntProperty(String key);

	/**
	 * @param key the key
	 * @param defaultValue the value to return when the set has no such property
	 * @return the value as an integer, or the default
	 */
	int getIntProperty(String key, int defaultValue);

	/**
	 * Stores a property.
	 *
	 * @param property the key and value
	 */
	void setProperty(PropertyEntry property);

	/**
	 * Resets a property to its default.
	 *
	 * @param key the key
	 */
	void resetProperty(String key);
}
