package com.ralletix.core;

import org.eclipse.core.runtime.SubMonitor;

/**
 * The licensed initialization of the core. Each start of the hosting plug-in begins a new
 * bootstrap ({@link #initialize()}); the core's startup job then initializes it
 * ({@link #initialize(ProgressContext)}), which requires a valid licence, before the
 * {@link StartupTasks} run.
 */
public final class CoreBootstrap {

	/**
	 * Replaced on each plug-in start; volatile so every thread sees the current bootstrap.
	 */
	private static volatile CoreBootstrap instance = new CoreBootstrap();

	private volatile boolean initialized;

	private CoreBootstrap() {
	}

	/**
	 * Begins a new bootstrap for a start of the hosting plug-in: the core counts as not initialized
	 * until {@link #initialize(ProgressContext)} has run again.
	 */
	public static void initialize() {
		// A fresh instance starts with initialized false, leaving the previous start's state
		// behind.
		instance = new CoreBootstrap();
	}

	/**
	 * @return the current bootstrap
	 */
	public static CoreBootstrap getInstance() {
		return instance;
	}

	/**
	 * Initializes the core: checks the licence and starts the application if it has not started.
	 *
	 * @param context the progress context
	 * @throws LicenseException if no valid licence is installed; the core stays uninitialized
	 */
	public void initialize(ProgressContext context) {
		SubMonitor progress = SubMonitor.convert(context.getProgressMonitor(), "Initializing the Ralletix core", 2); //$NON-NLS-1$
		// Runs before the application starts; if it throws, initialized stays false.
		License.validate();
		progress.worked(1);
		App app = App.getInstance();
		// An application that has already started is left as it is.
		if (!app.isStarted()) {
			app.startWithMonitor(progress.newChild(1));
		}
		initialized = true;
	}

	/**
	 * @return <code>true</code> once {@link #initialize(ProgressContext)} has succeeded
	 */
	public boolean isInitialized() {
		return initialized;
	}
}
