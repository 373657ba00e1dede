package com.ralletix.core;

/**
 * Something with a name to show to the user, such as the entries of a choice list.
 */
public interface DisplayNameProvider {

	/**
	 * @return the name shown to the user
	 */
	String getDisplayName();
}
