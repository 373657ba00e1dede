package com.ralletix.core;

/**
 * Thrown by a visitor to stop the walk over a configuration tree.
 */
public class StopVisitingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 */
	public StopVisitingException() {
		// It carries no message, because it stops the walk and does not report an error.
		super();
	}
}
