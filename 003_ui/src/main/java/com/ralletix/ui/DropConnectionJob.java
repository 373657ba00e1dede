package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;

/**
 * Drop the connection to one of the files being committed.
 */
final class DropConnectionJob extends DeviceJob {
    /**
     * Create the job and prepare to disconnect from a file.
     * 
     * @param dropper the driving dropper
     * @param file file to disconnect from
     */
    DropConnectionJob(DropConnectionsRunnable dropper, IFile file) {
        // The router is looked up before the null check, so a null file may fail inside the lookup
        // instead.
        super(RouterManager.getOrDiscoverInstance().getRouterForFile(file));

        this.dropper = dropper;

        if (file == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing file");
        }

        this.file = file;
    }

    /** File being worked on. */
    private IFile file;

    /** The dropper for this job. */
    private DropConnectionsRunnable dropper;

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        IProgressMonitor subReporter = this.dropper.progress.childMonitor(monitor, 100);

        try {
            // For files with an outstanding save, first acquire a connection under the save operation's interest.
            if (SaveRouters.getOutstandingFiles().contains(this.file)) {
                getRouter().getDeviceAccess().addInterest(SaveRouters.getConfirmsInterest(), null);
            }

            getRouter().getDeviceAccess().removeInterest(this.dropper.wizard.getContext(), subReporter);
            // The file is removed only after a successful release, so a failed drop leaves it to
            // be retried later.
            this.dropper.wizard.committedFiles.remove(file);
        } catch (Exception e) {
            IStatus error = RalletixUi.log(getLogger(), LogLevel.ERROR, String.format(
                    "Failed drop connection to %s: %s", getName(), ExceptionFormatter.format(e)), e);

            // The error is recorded, but the job still returns OK, as in HistoryFetchJob.
            setOutcome(error);
            this.dropper.errors.add(error);
        }

        return Status.OK_STATUS;
    }
}
