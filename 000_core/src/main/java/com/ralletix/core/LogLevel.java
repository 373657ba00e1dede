package com.ralletix.core;

/**
 * Logging levels, declared from the least to the most important, so {@link #compareTo(Enum)}
 * orders by importance. The names are stored in the preferences.
 */
public enum LogLevel {
	/**
	 * A level added here falls to the ERROR branch of both log methods.
	 */
	TRACE,
	DEBUG,
	INFO,
	WARN,
	ERROR;
}
