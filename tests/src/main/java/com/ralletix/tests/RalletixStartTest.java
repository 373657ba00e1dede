package com.ralletix.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The start of com.ralletix.ui in a new workspace, as the workbench runs it.
 */
public class RalletixStartTest {

	@Test
	public void projectBundlesResolveAndTheUiStarts() throws Exception {
		for (String name : new String[] { "com.ralletix.core", "com.ralletix.generic.core", "com.ralletix.generic.ui",
				"com.ralletix.ui", "com.ralletix.usage", "org.eclipse.epp.usagedata.gathering" }) {
			Bundle bundle = Platform.getBundle(name);
			assertNotNull(name, bundle);
			assertTrue(name + " is not resolved", bundle.getState() != Bundle.INSTALLED);
		}
		Bundle ui = Platform.getBundle("com.ralletix.ui");
		ui.loadClass("com.ralletix.ui.RalletixUi");
		assertEquals(Bundle.ACTIVE, ui.getState());
	}

	@Test
	public void emptyWorkspaceGetsTheRalletixProjectWithTheRouterNature() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Ralletix");
		assertTrue(project.exists());
		assertTrue(project.hasNature("com.ralletix.ui.routers"));
	}
}
