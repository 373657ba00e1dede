package com.ralletix.core;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Writes log entries through slf4j {@link Logger}s and creates the markers that name the file or
 * item an entry is about.
 */
public class LogUtil {

	/**
	 * Writes an entry at the given level. The plug-in id travels as marker (combined with the
	 * context marker of a {@link LogContext}); an entry without message takes the text of the
	 * exception.
	 *
	 * @param logger the logger, or <code>null</code> for the plug-in's own logger
	 * @param level the level
	 * @param pluginId the id of the plug-in the entry comes from, or <code>null</code>
	 * @param message the message, or <code>null</code>
	 * @param t the exception, or <code>null</code>
	 */
	public void log(Logger logger, LogLevel level, String pluginId, String message, Throwable t) {
		if (logger == null) {
			// Without a logger the plug-in id names the logger. Without either, this class's name
			// is used.
			logger = LoggerFactory.getLogger(pluginId == null ? LogUtil.class.getName() : pluginId);
		}
		// The entry has no marker without a plug-in id. A detached marker is created for each call
		// and never registered in the factory.
		Marker marker = pluginId == null ? null : MarkerFactory.getDetachedMarker(pluginId);
		// When both message and exception are null, the text stays null.
		String text = message == null && t != null ? ExceptionFormatter.format(t) : message;
		// The level must not be null, because a switch on a null enum throws NullPointerException.
		switch (level) {
		case TRACE:
			logger.trace(marker, text, t);
			break;
		case DEBUG:
			logger.debug(marker, text, t);
			break;
		case INFO:
			logger.info(marker, text, t);
			break;
		case WARN:
			logger.warn(marker, text, t);
			break;
		default:
			// ERROR, and any level added later, is written as an error.
			logger.error(marker, text, t);
		}
	}

	/**
	 * Logs an exception at ERROR, with its text as message.
	 *
	 * @param logger the logger
	 * @param t the exception
	 */
	public static void logError(Logger logger, Throwable t) {
		// The exception's formatted text serves as the message, so the entry is never without
		// text.
		logger.error(ExceptionFormatter.format(t), t);
	}

	/**
	 * Logs an exception at ERROR with a message.
	 *
	 * @param logger the logger
	 * @param t the exception
	 * @param format the slf4j message format
	 * @param arguments the arguments of the format
	 */
	public static void logError(Logger logger, Throwable t, String format, Object... arguments) {
		// With no format arguments the array holds only the exception, so slf4j still logs it as
		// the exception.
		logger.error(format, append(arguments, t));
	}

	/**
	 * Logs an exception at WARN, with its text as message.
	 *
	 * @param logger the logger
	 * @param t the exception
	 */
	public static void logWarning(Logger logger, Throwable t) {
		logger.warn(ExceptionFormatter.format(t), t);
	}

	/**
	 * Logs an exception at WARN with a message.
	 *
	 * @param logger the logger
	 * @param t the exception
	 * @param format the slf4j message format
	 * @param arguments the arguments of the format
	 */
	public static void logWarning(Logger logger, Throwable t, String format, Object... arguments) {
		logger.warn(format, append(arguments, t));
	}

	/**
	 * Logs an exception at DEBUG, with its text as message.
	 *
	 * @param logger the logger
	 * @param t the exception
	 */
	public static void logDebug(Logger logger, Throwable t) {
		logger.debug(ExceptionFormatter.format(t), t);
	}

	/**
	 * Creates a marker naming a file.
	 *
	 * @param file the file
	 * @return a marker named by the file's path
	 */
	public static Marker createMarker(File file) {
		// The path is used as given and is not made absolute, so the same file can give
		// differently named markers.
		return createMarker(file.getPath());
	}

	/**
	 * Creates a marker naming an item, e.g. a configuration.
	 *
	 * @param name the name
	 * @return a new marker of that name, not registered in the marker factory
	 */
	public static Marker createMarker(String name) {
		// Each call gives a new object, so two markers of the same name are distinct and
		// references added to one do not show on the other.
		return MarkerFactory.getDetachedMarker(name);
	}

	/**
	 * slf4j takes a last argument that is a throwable, and is not used by the format, as the
	 * exception of the entry.
	 */
	private static Object[] append(Object[] arguments, Throwable t) {
		// For example, the arguments [path] with an exception e become [path, e].
		Object[] result = new Object[arguments.length + 1];
		System.arraycopy(arguments, 0, result, 0, arguments.length);
		result[arguments.length] = t;
		return result;
	}
}
