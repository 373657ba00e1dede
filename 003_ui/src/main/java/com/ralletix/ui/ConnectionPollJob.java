/*
 * Keep-alive polling for one router connection. Each run compares the time of the previous poll
 * with the time the CLI manager last acquired the connection. It sends the shared keep-alive
 * request only if nothing used the connection since then. While the manager reports a live
 * connection the job reschedules itself; once it reports disconnected the job stops until
 * attachConnection schedules it again.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Background job that polls an open router connection, sending a keep-alive
 * request when the connection has been idle since the previous poll.
 */
class ConnectionPollJob extends DeviceJob {
    private final RouterConnectionManager manager;
    /**
     * One stateless request instance is shared by every poll job.
     */
    private static final KeepAliveRequest keepAliveRequest = new KeepAliveRequest();
    
    private long lastPollTime = System.currentTimeMillis();
    private final int pollIntervalMillis;

    public ConnectionPollJob(final RouterConnectionManager manager) {
        super(manager.getRouter());
        this.manager = manager;
        // The interval is read once, at construction, so a later preference change only affects
        // poll jobs created after it.
        this.pollIntervalMillis = RalletixUi.getDefault().getPreferenceStore().getInt("ConnectionPollMillis");
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        boolean wasConnected = true;
        try {
            if (!this.manager.isConnected()) {
                wasConnected = false;
            } else if (this.lastPollTime > this.manager.getLastActivityTime()) {
                this.manager.execute(keepAliveRequest, monitor);
            }
        } catch (Exception e) {
            // A failed keep-alive is only logged; the job still returns OK and, having been
            // connected, is rescheduled.
            com.ralletix.core.LogUtil.logError(getLogger(), e);
        } finally {
            if (wasConnected) {
                scheduleNextPoll();
                // The timestamp is taken after the poll, so any acquisition during the keep-alive
                // itself counts as older than this poll.
                this.lastPollTime = System.currentTimeMillis();
            }
        }
        return Status.OK_STATUS;
    }
    
    final void scheduleNextPoll() {
        schedule(this.pollIntervalMillis);
    }
}
