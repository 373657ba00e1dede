package com.ralletix.core;

import org.slf4j.Logger;

/**
 * The plug-in that hosts the core (the Ralletix UI activator). The core reports through it what
 * must reach the platform's error log, such as a logging setup that failed and so cannot be
 * written to the log files.
 */
public interface RalletixCoreModule {

	/**
	 * Logs an event to the given logger and to the platform's log.
	 *
	 * @param logger the logger, may be <code>null</code>
	 * @param level the level
	 * @param pluginId the id of the plug-in the event belongs to
	 * @param msg the message, may be <code>null</code> when an exception is given
	 * @param t the exception, may be <code>null</code>
	 */
	void logEvent(Logger logger, LogLevel level, String pluginId, String msg, Throwable t);
}
