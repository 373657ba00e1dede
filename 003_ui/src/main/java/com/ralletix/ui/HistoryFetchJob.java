package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

import com.ralletix.core.CommitLog;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;

/**
 * Get the commit history for a single router.
 */
final class HistoryFetchJob extends DeviceJob {
    /**
     * Create the job and prepare to fetch the history for a file.
     * 
     * @param fetcher driving history fetcher
     * @param file the file to get history for
     */
    HistoryFetchJob(HistoryFetcher fetcher, IFile file) {
        super(RouterManager.getOrDiscoverInstance().getRouterForFile(file));

        this.fetcher = fetcher;
        this.file = file;
    }

    /** The file being worked on. */
    final IFile file;

    /** The history obtained. */
    CommitLog history;

    /** The fetcher that created the job. */
    private HistoryFetcher fetcher;

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        // Each job gets 100 units of the shared progress; inside, 2 of 12 units go to the commit
        // and 10 to fetching history.
        IProgressMonitor subReporter = this.fetcher.progress.childMonitor(monitor, 100);
        SubMonitor historyRun = SubMonitor.convert(subReporter, 12);

        try {
            // First commit the file before getting the history.
            this.fetcher.owner.getRollbackWizard().commitFile(file, historyRun.newChild(2));

            // The history retrieval gets the remaining work.
            historyRun.setWorkRemaining(10);

            // Then get its history.
            history = RouterManager.getOrDiscoverInstance().getRouterForFile(file).getDeviceAccess()
                    .getCommitHistory(historyRun);
        } catch (Exception e) {
            IStatus error = RalletixUi.log(getLogger(), LogLevel.ERROR, String.format(
                    "Failed to get commit history for %s: %s", getName(), ExceptionFormatter.format(e)), e);

            // The error goes to the job outcome and the shared error list instead of the returned
            // status; the job always reports OK.
            setOutcome(error);
            this.fetcher.errors.add(error);
        }

        return Status.OK_STATUS;
    }
}
