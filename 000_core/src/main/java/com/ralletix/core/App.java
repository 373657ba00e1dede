package com.ralletix.core;

import java.io.File;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

/**
 * The core application. The hosting plug-in gives it its state directory and its property set,
 * then starts it. The core keeps its files in the state directory: its lists and histories
 * (through file stores on {@link #getStorageLocation()}), the licence and the log files.
 * <p>
 * Logging goes through slf4j to logback, which {@link #applyLogging(RalletixCoreModule)}
 * configures from the <code>ralletix.*</code> logging settings ({@link CoreConfiguration}):
 * <ul>
 * <li><code>ralletix.sessionLogging</code> (default true): INFO and above go to
 * <code>logs/session.log</code>, started anew each day and kept <code>ralletix.sessionLogDays</code>
 * days (default 30);</li>
 * <li><code>ralletix.debugLogging</code> (default false): messages from
 * <code>ralletix.debugLevel</code> (default INFO) up are logged too, into the session log or, with
 * <code>ralletix.separatedDebug</code> or without a session log, into <code>logs/debug.log</code>,
 * kept <code>ralletix.debugLogDays</code> days (default 7).</li>
 * </ul>
 */
public final class App {

	/** Name of the folder of the log files in the state directory. */
	public static final String LOG_DIRECTORY_NAME = "logs"; //$NON-NLS-1$

	static final String SESSION_LOGGING = "ralletix.sessionLogging"; //$NON-NLS-1$
	static final String SESSION_LOG_DAYS = "ralletix.sessionLogDays"; //$NON-NLS-1$
	static final String DEBUG_LOGGING = "ralletix.debugLogging"; //$NON-NLS-1$
	static final String DEBUG_LEVEL = "ralletix.debugLevel"; //$NON-NLS-1$
	static final String SEPARATED_DEBUG = "ralletix.separatedDebug"; //$NON-NLS-1$
	static final String DEBUG_LOG_DAYS = "ralletix.debugLogDays"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ralletix.core"; //$NON-NLS-1$

	private static final String LOG_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%thread] %logger{36} - %msg%n"; //$NON-NLS-1$

	/**
	 * Made eagerly, so there is only one instance and getInstance needs no locking.
	 */
	private static final App INSTANCE = new App();

	/**
	 * These fields are volatile, so a value set on one thread is seen by readers on other threads
	 * without locking.
	 */
	private volatile File stateDirectory;

	private volatile PropertySet propertySet;

	private volatile boolean started;

	private App() {
	}

	/**
	 * @return the application
	 */
	public static App getInstance() {
		return INSTANCE;
	}

	/**
	 * @param directory the folder where the core keeps its files
	 */
	public void setStateDirectory(File directory) {
		this.stateDirectory = directory;
	}

	/**
	 * @return the folder where the core keeps its files (the state directory)
	 * @throws IllegalStateException if no state directory was set
	 */
	public File getStorageLocation() {
		// Read once into a local, so the check and the return see the same value even if another
		// thread sets the field in between.
		File directory = stateDirectory;
		if (directory == null) {
			throw new IllegalStateException("The core has no state directory"); //$NON-NLS-1$
		}
		return directory;
	}

	/**
	 * @param propertySet the settings the core reads through {@link CoreConfiguration}
	 */
	public void setPropertySet(PropertySet propertySet) {
		this.propertySet = propertySet;
	}

	/**
	 * @return the settings given to the core, or <code>null</code>
	 */
	public PropertySet getPropertySet() {
		return propertySet;
	}

	/**
	 * @return the product version, such as "1.0.0"
	 * @throws ProductInfoException if the version is not available
	 */
	public String getVersion() {
		return ProductInfo.getInstance().getVersion();
	}

	/**
	 * Starts the core: creates the state directory and applies the logging settings.
	 *
	 * @throws IllegalStateException if no state directory was set or it cannot be created
	 */
	public void start() {
		startWithMonitor(null);
	}

	/**
	 * Starts the core, reporting to a progress monitor; see {@link #start()}.
	 *
	 * @param monitor the progress monitor, may be <code>null</code>
	 */
	public void startWithMonitor(IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, "Starting the Ralletix core", 2); //$NON-NLS-1$
		File directory = getStorageLocation();
		// The isDirectory check comes first because mkdirs returns false for a folder that already
		// exists.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IllegalStateException(String.format("Failed to create the state directory %s", directory)); //$NON-NLS-1$
		}
		progress.worked(1);
		// With null, a failure to configure logging is thrown, so the start fails rather than
		// running without logs.
		applyLogging(null);
		progress.worked(1);
		// Set only after logging is configured, so a failed start leaves the core not started.
		started = true;
		LoggerFactory.getLogger(App.class).info("Ralletix core started, state directory {}", directory); //$NON-NLS-1$
	}

	/**
	 * Stops the core at shutdown; it can be started again.
	 *
	 * @param monitor the progress monitor, may be <code>null</code>
	 */
	public void stop(IProgressMonitor monitor) {
		SubMonitor.convert(monitor, "Stopping the Ralletix core", 1).done(); //$NON-NLS-1$
		// Stopping twice, or stopping without a start, logs nothing.
		if (started) {
			started = false;
			LoggerFactory.getLogger(App.class).info("Ralletix core stopped"); //$NON-NLS-1$
		}
	}

	/**
	 * @return <code>true</code> once the core has started
	 */
	public boolean isStarted() {
		return started;
	}

	/**
	 * Configures logging from the current <code>ralletix.*</code> logging settings (see the class
	 * comment), replacing the configuration applied before.
	 *
	 * @param module the hosting plug-in, told of a failure to configure logging; when
	 *            <code>null</code> the failure is thrown
	 */
	public void applyLogging(RalletixCoreModule module) {
		ILoggerFactory factory = LoggerFactory.getILoggerFactory();
		// Only logback can be configured here; with another slf4j binding the settings are ignored
		// and only a warning is logged.
		if (!(factory instanceof LoggerContext)) {
			LoggerFactory.getLogger(App.class).warn("Logging not configured: slf4j is bound to {}", //$NON-NLS-1$
					factory.getClass().getName());
			return;
		}
		try {
			configure((LoggerContext) factory);
		} catch (RuntimeException e) {
			if (module == null) {
				throw e;
			}
			module.logEvent(null, LogLevel.ERROR, PLUGIN_ID, "Failed to configure logging", e); //$NON-NLS-1$
		}
	}

	private void configure(LoggerContext context) {
		CoreConfiguration config = CoreConfiguration.getInstance();
		boolean sessionLogging = config.getBooleanProperty(SESSION_LOGGING, true);
		boolean debugLogging = config.getBooleanProperty(DEBUG_LOGGING, false);
		boolean separatedDebug = config.getBooleanProperty(SEPARATED_DEBUG, false);
		Level debugLevel = toLevel(config.getProperty(DEBUG_LEVEL, null));
		File logDirectory = new File(getStorageLocation(), LOG_DIRECTORY_NAME);

		// The reset drops the appenders and levels set before, so applying again replaces the
		// configuration rather than adding a second set of files.
		context.reset();
		ch.qos.logback.classic.Logger root = context.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
		// The root level starts at OFF and is lowered to the lowest level any appender takes, so
		// with both logs off nothing is logged.
		Level rootLevel = Level.OFF;
		if (sessionLogging) {
			Level sessionLevel = Level.INFO;
			// The session log takes debug messages only when they have no file of their own and
			// the debug level is below INFO; e.g. DEBUG lowers it to DEBUG, while WARN keeps it at
			// INFO.
			if (debugLogging && !separatedDebug && !debugLevel.isGreaterOrEqual(Level.INFO)) {
				sessionLevel = debugLevel;
			}
			root.addAppender(createAppender(context, logDirectory, "session", sessionLevel, //$NON-NLS-1$
					config.getIntProperty(SESSION_LOG_DAYS, 30)));
			rootLevel = sessionLevel;
		}
		// A debug file is written only when debug messages are kept apart, or when there is no
		// session log to take them.
		if (debugLogging && (separatedDebug || !sessionLogging)) {
			root.addAppender(createAppender(context, logDirectory, "debug", debugLevel, //$NON-NLS-1$
					config.getIntProperty(DEBUG_LOG_DAYS, 7)));
			// The root must pass the lower of the two levels, or the lower messages never reach an
			// appender; e.g. session INFO and debug TRACE give TRACE.
			if (!debugLevel.isGreaterOrEqual(rootLevel)) {
				rootLevel = debugLevel;
			}
		}
		root.setLevel(rootLevel);
	}

	private static RollingFileAppender<ILoggingEvent> createAppender(LoggerContext context, File directory,
			String name, Level threshold, int days) {
		RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();
		appender.setContext(context);
		appender.setName(name);
		appender.setFile(new File(directory, name + ".log").getPath()); //$NON-NLS-1$

		TimeBasedRollingPolicy<ILoggingEvent> policy = new TimeBasedRollingPolicy<>();
		policy.setContext(context);
		policy.setParent(appender);
		policy.setFileNamePattern(new File(directory, name + "-%d{yyyy-MM-dd}.log").getPath()); //$NON-NLS-1$
		policy.setMaxHistory(days);
		// Files older than the kept days are also removed at start, not only at the next
		// roll-over.
		policy.setCleanHistoryOnStart(true);
		// The policy is started before it is handed to the appender, which is started last.
		policy.start();
		appender.setRollingPolicy(policy);

		PatternLayoutEncoder encoder = new PatternLayoutEncoder();
		encoder.setContext(context);
		encoder.setPattern(LOG_PATTERN);
		encoder.start();
		appender.setEncoder(encoder);

		// Each appender filters by its own threshold, because the root level is the lowest of all
		// the appenders.
		ThresholdFilter filter = new ThresholdFilter();
		filter.setLevel(threshold.toString());
		filter.start();
		appender.addFilter(filter);

		appender.start();
		// start does not throw when the file cannot be opened; it leaves the appender stopped, and
		// that is checked here.
		if (!appender.isStarted()) {
			throw new IllegalStateException(String.format("Failed to open the log file %s", appender.getFile())); //$NON-NLS-1$
		}
		return appender;
	}

	/**
	 * @param name a {@link LogLevel} name
	 * @return its logback level; INFO for an empty or unknown name
	 */
	private static Level toLevel(String name) {
		if (Strings.isNotEmpty(name)) {
			try {
				// Case and surrounding spaces are ignored; a name that is not a LogLevel throws
				// and falls back to INFO.
				return Level.toLevel(LogLevel.valueOf(name.trim().toUpperCase(Locale.ROOT)).name());
			} catch (IllegalArgumentException e) {
				// unknown name
			}
		}
		return Level.INFO;
	}
}
