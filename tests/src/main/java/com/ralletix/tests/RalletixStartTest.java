/*
 * Checks a fresh start: the project's bundles are installed and resolved and the UI bundle becomes
 * active. It also checks that the workspace holds the Ralletix project with the router nature.
 * Finally, with no licence the check fails with NO_LICENSE and a preference dialog shows the
 * licence page.
 */
package com.ralletix.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.ralletix.core.License;
import com.ralletix.core.LicenseException;
import com.ralletix.ui.LicensePreferencePage;

/**
 * The start of com.ralletix.ui in a new workspace, as the workbench runs it.
 */
public class RalletixStartTest {

	@Test
	public void projectBundlesResolveAndTheUiStarts() throws Exception {
		for (String name : new String[] { "com.ralletix.core", "com.ralletix.generic.core", "com.ralletix.generic.ui",
				"com.ralletix.ui", "com.ralletix.usage", "org.eclipse.epp.usagedata.gathering",
				"com.ralletix.stub.textrouter" }) {
			Bundle bundle = Platform.getBundle(name);
			assertNotNull(name, bundle);
			// Any state past INSTALLED, such as RESOLVED, STARTING or ACTIVE, means the bundle's
			// dependencies resolved.
			assertTrue(name + " is not resolved", bundle.getState() != Bundle.INSTALLED);
		}
		Bundle ui = Platform.getBundle("com.ralletix.ui");
		// A lazily activated bundle starts when a class is first loaded from it, so the load comes
		// before the state check.
		ui.loadClass("com.ralletix.ui.RalletixUi");
		assertEquals(Bundle.ACTIVE, ui.getState());
	}

	@Test
	public void emptyWorkspaceGetsTheRalletixProjectWithTheRouterNature() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Ralletix");
		assertTrue(project.exists());
		assertTrue(project.hasNature("com.ralletix.ui.routers"));
	}

	@Test
	public void withoutALicenceTheCheckRefusesAndTheLicencePageOpens() throws Exception {
		try {
			License.validate();
			fail("the licence check passed with no licence installed");
		} catch (LicenseException e) {
			assertEquals(LicenseException.Reason.NO_LICENSE, e.getReason());
		}
		// The start opens the page in a preference dialog once the workbench is up.
		Display display = PlatformUI.getWorkbench().getDisplay();
		Object[] page = new Object[1];
		// Polls at most 300 times with 100 ms sleeps, about 30 seconds, because the dialog opens
		// only after the workbench is up; the loop stops once a page is found.
		for (int i = 0; i < 300 && page[0] == null; i++) {
			display.syncExec(() -> {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof PreferenceDialog) {
						// The dialog is found through the shell's data; if several are open, the
						// last one scanned wins.
						page[0] = ((PreferenceDialog) shell.getData()).getSelectedPage();
					}
				}
			});
			Thread.sleep(100);
		}
		// The message shows the page that was found, or null, when the assertion fails.
		assertTrue(String.valueOf(page[0]), page[0] instanceof LicensePreferencePage);
	}
}
