package com.ralletix.core;

import java.io.File;

/**
 * What the core and the device types see of a router defined in the workspace: its file, its
 * properties (address, credentials, ...), the folder for data kept beside it, and the lists of
 * recently used values.
 */
public interface RouterInfo extends Device<RouterInfo> {

	/**
	 * @return the router file, relative to the workspace
	 * @throws IllegalStateException for a router that has no file (one found by discovery)
	 */
	File getFile();

	/**
	 * @return the router's properties
	 */
	PropertySource getProperties();

	/**
	 * @return the store of files kept beside the router, or null when it has none
	 */
	FileStore getDirectory();

	/**
	 * @param category the kind of values, e.g. "commands"
	 * @return the recently used values of that kind
	 */
	ObservableModel<String> listItems(String category);
}
