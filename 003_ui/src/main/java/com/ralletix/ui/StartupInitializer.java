/*
 * Registered as an early-startup hook, it hands control to DatabaseStartupRunnable on the UI
 * thread, and that runnable's StartupJob later calls initializeCore. initializeCore bootstraps the
 * core and then runs the startup tasks, turning any exception into an ERROR status rather than
 * letting it escape the job.
 */
package com.ralletix.ui;

import com.ralletix.core.CoreBootstrap;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.ProgressContext;
import com.ralletix.core.StartupTasks;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * Initializes the core package.
 */
public class StartupInitializer implements IStartup {

	@Override
	public void earlyStartup() {
	    // earlyStartup is called off the UI thread, and the runnable may open a dialog, so the
	    // work is posted with asyncExec.
	    PlatformUI.getWorkbench().getDisplay().asyncExec(new DatabaseStartupRunnable(this));
	}


	static IStatus initializeCore(IProgressMonitor monitor) {
	    try {
	        // The single unit of work goes to bootstrap; the startup tasks get a zero-work child,
	        // so their progress does not advance the bar.
	        SubMonitor progress = SubMonitor.convert(monitor, 1);
            CoreBootstrap.getInstance().initialize(new ProgressContext(null, 
                    progress.newChild(1, SubMonitor.SUPPRESS_SETTASKNAME)));
            StartupTasks.run(new ProgressContext(
	                null, progress.newChild(0, SubMonitor.SUPPRESS_SETTASKNAME)));
        } catch (Exception e) {
            return new Status(IStatus.ERROR, "com.ralletix.ui", 
                    ExceptionFormatter.format(e), e);
        }
	    return Status.OK_STATUS;
	}
}
