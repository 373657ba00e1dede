package com.ralletix.core;

/**
 * Listens to the change requests raised by a source, such as a router session's pending commit
 * confirm.
 *
 * @param <T> the type of the source
 */
public interface EventListener<T> {

	/**
	 * Handles a change request.
	 *
	 * @param change the change request
	 * @return <code>true</code> if the listener acted on the request
	 */
	boolean handleChange(ChangeRequest<T> change);
}
