package com.ralletix.core;

/**
 * What a shell session ({@link AbstractShell}) is opened for: the host, and the queries about it.
 */
public interface SessionContext extends QueryContext {

	/**
	 * @return the host information queries of the session's host, made for this context
	 */
	AbstractQuery createHostInfo();
}
