package com.ralletix.core;

/**
 * Visits the locations of the elements of a configuration (for example to check them against a
 * document).
 */
public interface LocationVisitor {

	/**
	 * @param location the location visited
	 */
	void visit(ConfigurationLocation location);
}
