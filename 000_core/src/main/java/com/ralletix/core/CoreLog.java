package com.ralletix.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The logger of the core plug-in, for entries that belong to the core rather than to one class
 * (e.g. licensing).
 */
public final class CoreLog {

	/** The core plug-in's logger. */
	public static final Logger logger = LoggerFactory.getLogger("com.ralletix.core"); //$NON-NLS-1$

	/**
	 * Holds only the static logger and is never instantiated.
	 */
	private CoreLog() {
	}
}
