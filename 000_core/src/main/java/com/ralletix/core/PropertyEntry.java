package com.ralletix.core;

/**
 * A property: a key and its value.
 */
public interface PropertyEntry {

	/**
	 * @return the key
	 */
	String getKey();

	/**
	 * @return the value, may be <code>null</code>
	 */
	String getValue();
}
