package com.ralletix.core;

import java.io.File;
import java.io.IOException;

/**
 * The work of the core's startup that follows its initialization ({@link CoreBootstrap}): it
 * opens the search index in the state directory and brings it up to date with the router files
 * of the workspace, whose root the hosting plug-in publishes as the system property
 * {@value #WORKSPACE_ROOT}.
 */
public final class StartupTasks {

	/** System property of the workspace root folder. */
	public static final String WORKSPACE_ROOT = "workspaceRoot"; //$NON-NLS-1$

	private StartupTasks() {
	}

	/**
	 * Runs the startup tasks.
	 *
	 * @param context the progress context
	 * @throws IOException if the search index cannot be written
	 * @throws IllegalStateException if the core is not initialized or the workspace root is not
	 *             known
	 */
	public static void run(ProgressContext context) throws IOException {
		// Startup tasks come after initialization and never run in place of it.
		if (!CoreBootstrap.getInstance().isInitialized()) {
			throw new IllegalStateException("The core startup tasks need an initialized core"); //$NON-NLS-1$
		}
		String root = System.getProperty(WORKSPACE_ROOT);
		// A null value and an empty value are both rejected.
		if (Strings.isEmpty(root)) {
			throw new IllegalStateException(String.format("System property %s is not set", WORKSPACE_ROOT)); //$NON-NLS-1$
		}
		// This is the last point to cancel before the index is opened and brought up to date.
		context.checkCanceled();
		SearchIndexer.startup(App.getInstance().getStorageLocation(), new File(root), context);
	}
}
