package com.ralletix.core;

/**
 * What queries about a host ({@link AbstractQuery}) are made for.
 */
public interface QueryContext {

	/**
	 * @return the name of the host the queries are about, as the user knows it
	 */
	String getHostName();
}
