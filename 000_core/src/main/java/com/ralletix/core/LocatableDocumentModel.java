package com.ralletix.core;

/**
 * The model of one configuration document: the root of its element tree, which finds elements by
 * location.
 */
public interface LocatableDocumentModel extends ConfigElement {

	/**
	 * @return the workspace path of the configuration file, or null
	 */
	String getResourcePath();

	/**
	 * @param location a location in the text
	 * @return the innermost element holding the location, or null
	 */
	ConfigElement getElementAt(ConfigurationLocation location);
}
