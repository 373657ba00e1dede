/*
 * Background job that calls DisplayThreads.init before initializeCore, so that setup is done
 * before any core code runs. It returns the initialization status so failures surface through the
 * job framework.
 */
package com.ralletix.ui;

import com.ralletix.core.DisplayThreads;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

class StartupJob extends Job { 
    private DatabaseStartupRunnable startupRunnable;

    StartupJob(DatabaseStartupRunnable startupRunnable, String name) {
        super(name);
        this.startupRunnable = startupRunnable;
    }

    protected IStatus run(IProgressMonitor monitor) {
        DisplayThreads.init();
        return StartupInitializer.initializeCore(monitor);
    }

}
