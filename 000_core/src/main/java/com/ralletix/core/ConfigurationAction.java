package com.ralletix.core;

/**
 * A span of a configuration text, from a start location to an end location (exclusive).
 */
public interface ConfigurationAction {

	/**
	 * @return the location of the first character
	 */
	ConfigurationLocation getStart();

	/**
	 * @return the location just after the last character
	 */
	ConfigurationLocation getEnd();
}
