package com.ralletix.core;

/**
 * Decides which matches of a search lie in the scope that the user chose.
 *
 * @param <T> type of the matched elements
 */
public interface ScopeFilter<T> {

	/**
	 * @param element a matched element
	 * @return <code>true</code> if the element is kept in the results
	 */
	boolean isInScope(T element);
}
