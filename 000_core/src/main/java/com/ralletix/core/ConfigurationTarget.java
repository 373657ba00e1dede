package com.ralletix.core;

/**
 * Something that names a configuration element and can find it again in a model, for example an
 * element of another (older) model, or a search or validation result.
 */
public interface ConfigurationTarget {

	/**
	 * Finds the element this target names in the given model.
	 *
	 * @param model the model to search
	 * @return the element found
	 * @throws ConfigurationException when the model holds no such element
	 */
	ConfigElement resolve(ConfigurationModel model) throws ConfigurationException;

	/**
	 * @return a text naming the target, e.g. its edit path
	 */
	String describe();

	/**
	 * @return the short label shown for the target
	 */
	String getLabel();

	/**
	 * @return a longer description of the target
	 */
	String getDescription();
}
