package com.ralletix.core;

/**
 * Read access to a set of properties, such as the connection properties of a router.
 */
public interface PropertySource {

	/**
	 * @param key the key
	 * @return the value, or <code>null</code> if the property is not set
	 * @throws PropertyAccessException if the value cannot be read
	 */
	String getProperty(String key);

	/**
	 * @param key the key
	 * @param defaultValue the value to return when the property is not set
	 * @return the value, or the default
	 * @throws PropertyAccessException if the value cannot be read
	 */
	String getProperty(String key, String defaultValue);

	/**
	 * @param key the key
	 * @param defaultValue the value to return when the property is not set or empty
	 * @return the value as an integer, or the default
	 * @throws NumberFormatException if the value is not an integer
	 */
	int getIntProperty(String key, int defaultValue);
}
