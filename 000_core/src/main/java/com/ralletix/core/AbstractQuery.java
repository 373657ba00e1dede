package com.ralletix.core;

/**
 * Base of the queries about a host, such as its host information; each query runs commands in a
 * {@link Shell} on the host.
 */
public abstract class AbstractQuery {

	private final QueryContext context;

	/**
	 * @param context what the queries are made for
	 */
	protected AbstractQuery(QueryContext context) {
		this.context = context;
	}

	/**
	 * @return what the queries are made for
	 */
	public QueryContext getContext() {
		return context;
	}

	@Override
	public String toString() {
		// The context is not checked in the constructor, so a null context fails here with a
		// NullPointerException.
		return getClass().getSimpleName() + ": " + context.getHostName(); //$NON-NLS-1$
	}
}
