package com.ralletix.core;

/**
 * A place a command is pinned to (e.g. the command path of a configuration section), set by the
 * user or by the system. Pins order by name, a system pin before a user pin of the same name.
 */
public class CommandPin implements Comparable<CommandPin> {

	private final String name;

	private final boolean userDefined;

	/**
	 * @param name        the place pinned to
	 * @param userDefined true for a pin the user set
	 */
	public CommandPin(String name, boolean userDefined) {
		this.name = name;
		this.userDefined = userDefined;
	}

	/** @return the place pinned to */
	public String getName() {
		return name;
	}

	/** @return true for a pin the user set */
	public boolean isUserDefined() {
		return userDefined;
	}

	@Override
	public int compareTo(CommandPin other) {
		int result = name.compareTo(other.name);
		// Boolean.compare puts false first, so a system pin sorts before the user pin of the same
		// name.
		return result != 0 ? result : Boolean.compare(userDefined, other.userDefined);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal exactly when name and user flag both match, which agrees with compareTo and
		// hashCode.
		return obj instanceof CommandPin && compareTo((CommandPin)obj) == 0;
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 2 + (userDefined ? 1 : 0);
	}

	@Override
	public String toString() {
		return name;
	}
}
