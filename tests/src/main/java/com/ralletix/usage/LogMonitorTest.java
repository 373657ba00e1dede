/*
 * Tests how a LogMonitor turns logged error statuses into usage events written as CSV lines.
 * Before each test, a fresh monitor gets a UsageDataService that writes to a temporary file, and
 * it is then detached from the platform log, so only statuses the tests pass to logging reach it.
 * The tests check which statuses produce a "log_detail" line with the exception text and a
 * "log_stack" line with its top frame. The last test instead goes through the workbench log and
 * the collector's shared service.
 */
package com.ralletix.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.epp.usagedata.internal.gathering.UsageDataCollector;
import org.eclipse.epp.usagedata.internal.gathering.services.UsageDataService;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogMonitorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File events;

	private LogMonitor monitor;

	@Before
	public void startMonitor() {
		// The file lives in the rule's folder, so each test starts without it and it is deleted
		// afterwards.
		events = new File(folder.getRoot(), "usagedata.csv");
		monitor = new LogMonitor();
		monitor.startMonitoring(new UsageDataService(events));
		// The tests hand the statuses in themselves; errors the workbench logs meanwhile stay out.
		Platform.removeLogListener(monitor);
	}

	@After
	public void stopMonitor() {
		monitor.stopMonitoring();
	}

	private List<String> recorded() throws IOException {
		// The service may never create the file when nothing is recorded, so a missing file counts
		// as no lines.
		return events.exists() ? Files.readAllLines(events.toPath()) : List.of();
	}

	@Test
	public void runtimeErrorIsRecordedWithDetailAndTopFrame() throws IOException {
		RuntimeException root = new IllegalStateException("broken");
		monitor.logging(new Status(IStatus.ERROR, "some.plugin", "failed", new Exception("outer", root)), "some.plugin");

		List<String> lines = recorded();
		assertEquals(2, lines.size());
		// The detail is the wrapped cause's text, not the outer exception's "outer" or the status
		// message "failed".
		assertTrue(lines.get(0), lines.get(0).startsWith("\"error\",\"log_detail\",\"java.lang.IllegalStateException: broken\","));
		assertTrue(lines.get(1), lines.get(1).startsWith("\"error\",\"log_stack\",\"" + root.getStackTrace()[0]));
	}

	@Test
	public void detailIsSkippedWhenTheMessageHoldsIt() throws IOException {
		RuntimeException e = new IllegalArgumentException("bad value");
		// The message already contains e.toString(), "java.lang.IllegalArgumentException: bad
		// value", so only the stack line is expected.
		monitor.logging(new Status(IStatus.ERROR, "some.plugin", "Saving: " + e, e), "some.plugin");

		List<String> lines = recorded();
		assertEquals(1, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("\"error\",\"log_stack\","));
	}

	@Test
	public void warningsCheckedExceptionsAndBareErrorsAreNotRecorded() throws IOException {
		// These cover a warning, an error without an exception and an error with a checked
		// IOException; none may write a line.
		monitor.logging(new Status(IStatus.WARNING, "some.plugin", "w", new IllegalStateException()), "some.plugin");
		monitor.logging(new Status(IStatus.ERROR, "some.plugin", "no exception"), "some.plugin");
		monitor.logging(new Status(IStatus.ERROR, "some.plugin", "checked", new IOException("io")), "some.plugin");

		assertEquals(List.of(), recorded());
	}

	@Test
	public void errorLoggedInTheWorkbenchIsRecordedByTheRegisteredMonitor() throws Exception {
		// The monitor registered in the workbench writes to the collector's service file, not to
		// the test's temporary file.
		File file = UsageDataCollector.getService().getEventFile();
		// This polls up to 50 times, 200 ms apart, for about 10 s in all, and each attempt logs
		// and looks for its own numbered text.
		for (int attempt = 0; attempt < 50; attempt++) {
			String text = "java.lang.IllegalStateException: logged " + attempt;
			Platform.getLog(getClass()).log(new Status(IStatus.ERROR, "com.ralletix.tests", "failed",
					new IllegalStateException("logged " + attempt)));
			if (file.exists() && Files.readString(file.toPath()).contains(text)) {
				return;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no usage event recorded in " + file);
	}
}
