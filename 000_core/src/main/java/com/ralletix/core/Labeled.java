package com.ralletix.core;

/**
 * An item, usually an enum constant, with a name for display besides its constant name.
 */
public interface Labeled {

	/**
	 * @return the name shown to the user
	 */
	String getDisplayName();

	/**
	 * @return the constant name, used as key in preferences
	 */
	String name();
}
