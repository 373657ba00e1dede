package com.ralletix.tests;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs every *Test class of this bundle once the workbench has started, when the system property
 * ralletix.tests.report names the report file; prints "N passed, N failed" and closes the workbench,
 * which ends the process.
 */
public class WorkbenchTestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		String report = System.getProperty("ralletix.tests.report");
		// Without the property nothing runs, and the workbench stays open as usual.
		if (report == null) {
			return;
		}
		try {
			// earlyStartup runs off the display thread, so it can poll every 100 ms until the
			// workbench has started before any test opens a window.
			while (PlatformUI.getWorkbench().isStarting()) {
				Thread.sleep(100);
			}
			Result result = runTests(System.out);
			int failed = result.getFailureCount();
			// Tests that fail or throw count as failed, and ignored tests are not in the run
			// count. For example, 10 run with 2 failures gives "8 passed, 2 failed".
			String summary = (result.getRunCount() - failed) + " passed, " + failed + " failed";
			System.out.println(summary);
			Files.writeString(Path.of(report), summary + "\n", StandardCharsets.UTF_8);
		} catch (IOException | ClassNotFoundException | InterruptedException | RuntimeException e) {
			// On an error no report file is written, but the finally block still closes the
			// workbench.
			e.printStackTrace();
		} finally {
			// The process must end by itself once the workbench closes (run-in-workbench times out otherwise).
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
		}
	}

	private Result runTests(PrintStream out) throws ClassNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<Class<?>> classes = new ArrayList<>();
		Enumeration<URL> entries = bundle.findEntries("com/ralletix", "*Test.class", true);
		// findEntries returns null when no entry matches, and then an empty suite runs.
		for (URL entry : entries == null ? Collections.<URL>emptyList() : Collections.list(entries)) {
			// For example, "/com/ralletix/usage/LogMonitorTest.class" becomes
			// "com.ralletix.usage.LogMonitorTest".
			String name = entry.getPath().substring(1).replace(".class", "").replace('/', '.');
			classes.add(bundle.loadClass(name));
		}
		JUnitCore junit = new JUnitCore();
		junit.addListener(new TextListener(out));
		return junit.run(classes.toArray(new Class<?>[0]));
	}
}
