package com.ralletix.core;

import java.util.List;

/**
 * Chooses the children an outline of a configuration shows: all of them.
 */
public class ConfigurationTreeModel {

	/**
	 * @param parent an element shown
	 * @return the children of the element to show
	 */
	public List<ConfigElement> getChildren(ConfigElement parent) {
		return parent.getChildren();
	}

	/**
	 * @param parent an element shown
	 * @return true when the element has children to show
	 */
	public boolean hasChildren(ConfigElement parent) {
		// This goes through getChildren, so a subclass that filters children changes this answer
		// too.
		return !getChildren(parent).isEmpty();
	}
}
