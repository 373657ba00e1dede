package com.ralletix.core;

import java.io.File;
import java.util.Date;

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

	/**
	 * @return the configuration file, relative to the workspace root, or null without a resource path
	 */
	File getLocation();

	/**
	 * @return when the file was indexed, for a document read from the search index; else null
	 */
	Date getIndexDate();

	/**
	 * @param model a configuration model, or null
	 * @return true when this document is of the same configuration file as the model
	 */
	boolean belongsTo(ConfigurationModel model);
}
