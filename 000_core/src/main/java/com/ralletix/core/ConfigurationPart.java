package com.ralletix.core;

import java.util.List;

/**
 * An element whose locations a document can replace with locations that follow its edits.
 */
public interface ConfigurationPart extends ConfigElement {

	/**
	 * @return the children that are parts
	 */
	List<ConfigurationPart> getChildParts();

	/**
	 * Replaces the start and end locations.
	 *
	 * @param start  the new start location
	 * @param end    the new end location
	 * @param notify true to tell the model listeners that the part changed
	 */
	void setPositions(ConfigurationLocation start, ConfigurationLocation end, boolean notify);
}
