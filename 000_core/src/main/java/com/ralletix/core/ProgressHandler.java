package com.ralletix.core;

/**
 * Receives the items a long operation works through, one at a time.
 */
public interface ProgressHandler {

	/**
	 * Reports that work on an item begins.
	 *
	 * @param item the item, shown by its display name when it is a {@link DisplayNameProvider}
	 */
	void report(Object item);
}
