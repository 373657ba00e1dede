package com.ralletix.core;

/**
 * A query of the configuration search, as the user wrote it.
 */
public interface CoreQuery {

	/**
	 * @return the text of the query
	 */
	String getQueryText();
}
