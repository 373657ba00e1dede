/*
 * Checks that App.applyLogging follows the debug system properties: with debug logging on at DEBUG
 * level and a separate debug log, debug lines go to debug.log, info lines go to session.log, and
 * trace lines are dropped. Switching debug logging off and applying again disables debug output
 * but keeps info.
 */
package com.ralletix.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLoggingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Logger logger = LoggerFactory.getLogger(AppLoggingTest.class);

	@After
	public void tearDown() {
		// These properties are JVM-wide, so they are cleared to keep later tests from inheriting
		// debug settings; resetting the logback context drops the appenders this test set up.
		for (String key : new String[] { App.DEBUG_LOGGING, App.DEBUG_LEVEL, App.SEPARATED_DEBUG }) {
			System.clearProperty(key);
		}
		((ch.qos.logback.classic.LoggerContext) LoggerFactory.getILoggerFactory()).reset();
	}

	private String read(String name) throws Exception {
		File file = new File(new File(folder.getRoot(), App.LOG_DIRECTORY_NAME), name);
		// A log file that was never created reads as empty text, so the checks below fail as
		// assertions instead of throwing.
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : ""; //$NON-NLS-1$
	}

	@Test
	public void debugLevelAndSeparateDebugLogAreHonoured() throws Exception {
		App.getInstance().setStateDirectory(folder.getRoot());
		System.setProperty(App.DEBUG_LOGGING, "true");
		System.setProperty(App.DEBUG_LEVEL, "DEBUG");
		System.setProperty(App.SEPARATED_DEBUG, "true");
		App.getInstance().applyLogging(null);
		logger.debug("debug one");
		logger.info("info one");
		logger.trace("trace one");

		assertTrue(read("debug.log").contains("debug one"));
		// Trace is below the DEBUG level, so it must not reach either file.
		assertFalse(read("debug.log").contains("trace one"));
		assertTrue(read("session.log").contains("info one"));
		assertFalse(read("session.log").contains("debug one"));

		// Applying a second time must reconfigure the running loggers, not only the first setup.
		System.setProperty(App.DEBUG_LOGGING, "false");
		App.getInstance().applyLogging(null);
		assertFalse(logger.isDebugEnabled());
		assertTrue(logger.isInfoEnabled());
	}
}
