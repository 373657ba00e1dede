package com.ralletix.core;

import java.io.File;
import java.util.List;

/**
 * A section of a router configuration file that matched a search.
 */
public interface SearchMatch {

	/**
	 * @return the configuration file, relative to the workspace root
	 */
	File getFile();

	/**
	 * @return the matched element (a section of the file)
	 */
	ConfigElement getPart();

	/**
	 * @return the hits inside the section, in text order
	 */
	List<MatchPoint> getMatchPoints();
}
