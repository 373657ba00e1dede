/*
 * Wraps one slf4j logger and forwards every call to it, attaching a replaceable context marker.
 * Methods without a marker argument pick the delegate's marker overload when a context marker is
 * set and the plain overload otherwise. Methods with an explicit marker merge it with the context
 * marker through withContext. The level-enabled checks follow the same two rules, so they answer
 * for the entries this context would actually write. The marker can be changed at any time with
 * setMarker.
 */
package com.ralletix.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * An slf4j {@link Logger} that adds a context marker (usually naming the file or document being
 * worked on, see {@link LogUtil#createMarker(java.io.File)}) to every entry it writes. Without a
 * marker it writes like the logger it wraps. {@link #log(String, Object...)} writes at the level
 * given to the constructor.
 */
public class LogContext implements Logger {

	/**
	 * Every write, level check and getName call goes to this logger; this class keeps no entries
	 * of its own.
	 */
	private final Logger delegate;

	/**
	 * Read only by log(String, Object...); the per-level methods such as warn or debug ignore it.
	 */
	private final LogLevel level;

	/**
	 * Volatile, so a marker set by setMarker on one thread is seen by other threads logging
	 * through the same context. May be null, meaning entries go out unmarked.
	 */
	private volatile Marker marker;

	/**
	 * Creates a context without marker, whose {@link #log(String, Object...)} writes at DEBUG.
	 *
	 * @param type the class the entries are logged for
	 */
	public LogContext(Class<?> type) {
		// The Class constructors look up the logger through LoggerFactory, so the logger is named
		// by the class's full name.
		this(LoggerFactory.getLogger(type), null, LogLevel.DEBUG);
	}

	/**
	 * Creates a context without marker.
	 *
	 * @param type the class the entries are logged for
	 * @param level the level of {@link #log(String, Object...)}
	 */
	public LogContext(Class<?> type, LogLevel level) {
		this(LoggerFactory.getLogger(type), null, level);
	}

	/**
	 * Creates a context, whose {@link #log(String, Object...)} writes at DEBUG.
	 *
	 * @param type the class the entries are logged for
	 * @param marker the context marker, or <code>null</code>
	 */
	public LogContext(Class<?> type, Marker marker) {
		this(LoggerFactory.getLogger(type), marker, LogLevel.DEBUG);
	}

	/**
	 * Creates a context, whose {@link #log(String, Object...)} writes at DEBUG.
	 *
	 * @param logger the logger to write to
	 * @param marker the context marker, or <code>null</code>
	 */
	public LogContext(Logger logger, Marker marker) {
		this(logger, marker, LogLevel.DEBUG);
	}

	/**
	 * Every public constructor ends here, and only the (Class, LogLevel) one chooses a level other
	 * than DEBUG.
	 */
	private LogContext(Logger logger, Marker marker, LogLevel level) {
		this.delegate = logger;
		this.marker = marker;
		this.level = level;
	}

	/**
	 * @return the context marker, or <code>null</code>
	 */
	public Marker getMarker() {
		return marker;
	}

	/**
	 * Changes the context marker of the entries written from now on.
	 *
	 * @param marker the marker, or <code>null</code> for none
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	/**
	 * Writes an entry at the level of this context.
	 *
	 * @param format the slf4j message format
	 * @param arguments the arguments of the format
	 */
	public void log(String format, Object... arguments) {
		// Calls this class's own varargs methods, not the delegate's, so the context marker is
		// still added. For example, a context built with WARN sends log("x {}", 1) to warn("x {}",
		// 1). ERROR has no case of its own and is handled by the default branch.
		switch (level) {
		case TRACE:
			trace(format, arguments);
			break;
		case DEBUG:
			debug(format, arguments);
			break;
		case INFO:
			info(format, arguments);
			break;
		case WARN:
			warn(format, arguments);
			break;
		default:
			error(format, arguments);
		}
	}

	/**
	 * An explicit marker is kept; the context marker is added to a copy of it.
	 */
	private Marker withContext(Marker m) {
		// Copied once into a local, so the null check and the add below use the same marker even
		// if setMarker runs in between.
		Marker context = marker;
		if (m == null || context == null) {
			// When only one marker is present it is returned unchanged. When both are null the
			// result is null and the delegate gets a marker-less call.
			return m == null ? context : m;
		}
		// The explicit marker is not changed, because add would alter the caller's marker for
		// every later entry too. Instead a new detached marker with the same name refers to both.
		// For example, explicit "plugin.a" with context "/w/x.cfg" gives a marker "plugin.a" that
		// contains both names.
		Marker combined = MarkerFactory.getDetachedMarker(m.getName());
		combined.add(m);
		combined.add(context);
		return combined;
	}

	@Override
	public String getName() {
		// The wrapped logger's name, unaffected by the context marker.
		return delegate.getName();
	}

	@Override
	public boolean isTraceEnabled() {
		// With a context marker the delegate is asked about that marker. A backend that filters by
		// marker may therefore enable or disable trace differently for this context than for the
		// bare logger.
		return marker == null ? delegate.isTraceEnabled() : delegate.isTraceEnabled(marker);
	}

	@Override
	public boolean isTraceEnabled(Marker m) {
		// Uses the same combined marker the matching trace(Marker, ...) call would pass, so the
		// check and the write agree.
		return delegate.isTraceEnabled(withContext(m));
	}

	@Override
	public void trace(String msg) {
		// Same pattern in every marker-less method below: the branch only picks the delegate
		// overload, and the arguments pass through unchanged.
		if (marker == null) {
			delegate.trace(msg);
		} else {
			delegate.trace(marker, msg);
		}
	}

	@Override
	public void trace(Marker m, String msg) {
		// Pattern for every explicit-marker method: the caller's marker and the context marker
		// reach the delegate as one marker.
		delegate.trace(withContext(m), msg);
	}

	@Override
	public void trace(String format, Object arg) {
		if (marker == null) {
			delegate.trace(format, arg);
		} else {
			delegate.trace(marker, format, arg);
		}
	}

	@Override
	public void trace(Marker m, String format, Object arg) {
		delegate.trace(withContext(m), format, arg);
	}

	@Override
	public void trace(String format, Object arg1, Object arg2) {
		if (marker == null) {
			delegate.trace(format, arg1, arg2);
		} else {
			delegate.trace(marker, format, arg1, arg2);
		}
	}

	@Override
	public void trace(Marker m, String format, Object arg1, Object arg2) {
		delegate.trace(withContext(m), format, arg1, arg2);
	}

	@Override
	public void trace(String format, Object... arguments) {
		// The arguments array is passed on as is. Under slf4j's rules a trailing Throwable that
		// the format does not use is logged as the entry's exception.
		if (marker == null) {
			delegate.trace(format, arguments);
		} else {
			delegate.trace(marker, format, arguments);
		}
	}

	@Override
	public void trace(Marker m, String format, Object... arguments) {
		delegate.trace(withContext(m), format, arguments);
	}

	@Override
	public void trace(String msg, Throwable t) {
		// The Throwable overload keeps the exception separate from the message text, so the
		// backend can print its stack trace.
		if (marker == null) {
			delegate.trace(msg, t);
		} else {
			delegate.trace(marker, msg, t);
		}
	}

	@Override
	public void trace(Marker m, String msg, Throwable t) {
		delegate.trace(withContext(m), msg, t);
	}

	@Override
	public boolean isDebugEnabled() {
		// Like isTraceEnabled, the check is made with the context marker when one is set.
		return marker == null ? delegate.isDebugEnabled() : delegate.isDebugEnabled(marker);
	}

	@Override
	public boolean isDebugEnabled(Marker m) {
		return delegate.isDebugEnabled(withContext(m));
	}

	@Override
	public void debug(String msg) {
		if (marker == null) {
			delegate.debug(msg);
		} else {
			delegate.debug(marker, msg);
		}
	}

	@Override
	public void debug(Marker m, String msg) {
		delegate.debug(withContext(m), msg);
	}

	@Override
	public void debug(String format, Object arg) {
		if (marker == null) {
			delegate.debug(format, arg);
		} else {
			delegate.debug(marker, format, arg);
		}
	}

	@Override
	public void debug(Marker m, String format, Object arg) {
		delegate.debug(withContext(m), format, arg);
	}

	@Override
	public void debug(String format, Object arg1, Object arg2) {
		if (marker == null) {
			delegate.debug(format, arg1, arg2);
		} else {
			delegate.debug(marker, format, arg1, arg2);
		}
	}

	@Override
	public void debug(Marker m, String format, Object arg1, Object arg2) {
		delegate.debug(withContext(m), format, arg1, arg2);
	}

	@Override
	public void debug(String format, Object... arguments) {
		// log(String, Object...) reaches here when the context's level is DEBUG, which every
		// constructor but the (Class, LogLevel) one chooses.
		if (marker == null) {
			delegate.debug(format, arguments);
		} else {
			delegate.debug(marker, format, arguments);
		}
	}

	@Override
	public void debug(Marker m, String format, Object... arguments) {
		delegate.debug(withContext(m), format, arguments);
	}

	@Override
	public void debug(String msg, Throwable t) {
		if (marker == null) {
			delegate.debug(msg, t);
		} else {
			delegate.debug(marker, msg, t);
		}
	}

	@Override
	public void debug(Marker m, String msg, Throwable t) {
		delegate.debug(withContext(m), msg, t);
	}

	@Override
	public boolean isInfoEnabled() {
		// With a marker-filtering backend, the result can differ between a context with a marker
		// and one without.
		return marker == null ? delegate.isInfoEnabled() : delegate.isInfoEnabled(marker);
	}

	@Override
	public boolean isInfoEnabled(Marker m) {
		return delegate.isInfoEnabled(withContext(m));
	}

	@Override
	public void info(String msg) {
		if (marker == null) {
			delegate.info(msg);
		} else {
			delegate.info(marker, msg);
		}
	}

	@Override
	public void info(Marker m, String msg) {
		delegate.info(withContext(m), msg);
	}

	@Override
	public void info(String format, Object arg) {
		if (marker == null) {
			delegate.info(format, arg);
		} else {
			delegate.info(marker, format, arg);
		}
	}

	@Override
	public void info(Marker m, String format, Object arg) {
		delegate.info(withContext(m), format, arg);
	}

	@Override
	public void info(String format, Object arg1, Object arg2) {
		if (marker == null) {
			delegate.info(format, arg1, arg2);
		} else {
			delegate.info(marker, format, arg1, arg2);
		}
	}

	@Override
	public void info(Marker m, String format, Object arg1, Object arg2) {
		delegate.info(withContext(m), format, arg1, arg2);
	}

	@Override
	public void info(String format, Object... arguments) {
		// Reached by log(String, Object...) for a context built with INFO.
		if (marker == null) {
			delegate.info(format, arguments);
		} else {
			delegate.info(marker, format, arguments);
		}
	}

	@Override
	public void info(Marker m, String format, Object... arguments) {
		delegate.info(withContext(m), format, arguments);
	}

	@Override
	public void info(String msg, Throwable t) {
		if (marker == null) {
			delegate.info(msg, t);
		} else {
			delegate.info(marker, msg, t);
		}
	}

	@Override
	public void info(Marker m, String msg, Throwable t) {
		delegate.info(withContext(m), msg, t);
	}

	@Override
	public boolean isWarnEnabled() {
		// Asked with the context marker, matching what warn(String) would send.
		return marker == null ? delegate.isWarnEnabled() : delegate.isWarnEnabled(marker);
	}

	@Override
	public boolean isWarnEnabled(Marker m) {
		return delegate.isWarnEnabled(withContext(m));
	}

	@Override
	public void warn(String msg) {
		if (marker == null) {
			delegate.warn(msg);
		} else {
			delegate.warn(marker, msg);
		}
	}

	@Override
	public void warn(Marker m, String msg) {
		delegate.warn(withContext(m), msg);
	}

	@Override
	public void warn(String format, Object arg) {
		if (marker == null) {
			delegate.warn(format, arg);
		} else {
			delegate.warn(marker, format, arg);
		}
	}

	@Override
	public void warn(Marker m, String format, Object arg) {
		delegate.warn(withContext(m), format, arg);
	}

	@Override
	public void warn(String format, Object arg1, Object arg2) {
		if (marker == null) {
			delegate.warn(format, arg1, arg2);
		} else {
			delegate.warn(marker, format, arg1, arg2);
		}
	}

	@Override
	public void warn(Marker m, String format, Object arg1, Object arg2) {
		delegate.warn(withContext(m), format, arg1, arg2);
	}

	@Override
	public void warn(String format, Object... arguments) {
		// Reached by log(String, Object...) for a context built with WARN.
		if (marker == null) {
			delegate.warn(format, arguments);
		} else {
			delegate.warn(marker, format, arguments);
		}
	}

	@Override
	public void warn(Marker m, String format, Object... arguments) {
		delegate.warn(withContext(m), format, arguments);
	}

	@Override
	public void warn(String msg, Throwable t) {
		if (marker == null) {
			delegate.warn(msg, t);
		} else {
			delegate.warn(marker, msg, t);
		}
	}

	@Override
	public void warn(Marker m, String msg, Throwable t) {
		delegate.warn(withContext(m), msg, t);
	}

	@Override
	public boolean isErrorEnabled() {
		// Asked with the context marker, matching what the marker-less error methods send.
		return marker == null ? delegate.isErrorEnabled() : delegate.isErrorEnabled(marker);
	}

	@Override
	public boolean isErrorEnabled(Marker m) {
		return delegate.isErrorEnabled(withContext(m));
	}

	@Override
	public void error(String msg) {
		if (marker == null) {
			delegate.error(msg);
		} else {
			delegate.error(marker, msg);
		}
	}

	@Override
	public void error(Marker m, String msg) {
		delegate.error(withContext(m), msg);
	}

	@Override
	public void error(String format, Object arg) {
		if (marker == null) {
			delegate.error(format, arg);
		} else {
			delegate.error(marker, format, arg);
		}
	}

	@Override
	public void error(Marker m, String format, Object arg) {
		delegate.error(withContext(m), format, arg);
	}

	@Override
	public void error(String format, Object arg1, Object arg2) {
		if (marker == null) {
			delegate.error(format, arg1, arg2);
		} else {
			delegate.error(marker, format, arg1, arg2);
		}
	}

	@Override
	public void error(Marker m, String format, Object arg1, Object arg2) {
		delegate.error(withContext(m), format, arg1, arg2);
	}

	@Override
	public void error(String format, Object... arguments) {
		// Also the target of log(String, Object...) for a context built with ERROR, through its
		// default branch.
		if (marker == null) {
			delegate.error(format, arguments);
		} else {
			delegate.error(marker, format, arguments);
		}
	}

	@Override
	public void error(Marker m, String format, Object... arguments) {
		delegate.error(withContext(m), format, arguments);
	}

	@Override
	public void error(String msg, Throwable t) {
		if (marker == null) {
			delegate.error(msg, t);
		} else {
			delegate.error(marker, msg, t);
		}
	}

	@Override
	public void error(Marker m, String msg, Throwable t) {
		// The combined marker is built again on each call, so a marker set later by setMarker
		// applies to the next entry.
		delegate.error(withContext(m), msg, t);
	}
}
