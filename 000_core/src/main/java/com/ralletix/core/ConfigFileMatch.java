package com.ralletix.core;

import java.util.List;

/**
 * A match in a configuration file, with the hits in its section.
 */
public interface ConfigFileMatch extends SearchMatch {

	/**
	 * @return the hits inside the matched section; empty when the section matched as a whole
	 */
	List<CoreMatchPoint> getSectionMatches();
}
