package com.ralletix.core;

/**
 * A search that can be offered to the user again under a name.
 */
public interface SearchFunction {

	/**
	 * @return the name shown for the search
	 */
	String getName();
}
