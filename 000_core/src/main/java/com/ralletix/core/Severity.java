package com.ralletix.core;

import java.util.Locale;

/**
 * Severity of a message or validation result. The constants are declared from the least to the
 * most severe, so {@link #compareTo(Enum)} orders by severity. The names are persisted in
 * preferences and marker attributes.
 */
public enum Severity {
	/** Nothing to report. */
	NONE,
	/** Information only. */
	INFO,
	/** A problem that does not prevent the action. */
	WARNING,
	/** A problem that prevents the action. */
	ERROR;

	/**
	 * @return the name shown to the user, e.g. "Warning"
	 */
	public String getName() {
		// "WARNING" gives "Warning". Locale.ROOT keeps the lower-casing the same under every
		// default locale.
		return name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT);
	}

	/**
	 * @return <code>true</code> for severities that allow going on (NONE and INFO)
	 */
	public boolean isGood() {
		// This depends on the declaration order, so a new constant must go where its severity puts
		// it.
		return compareTo(WARNING) < 0;
	}
}
