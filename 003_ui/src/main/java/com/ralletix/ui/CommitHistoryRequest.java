/*
 * Request that returns a router's commit log: executeOn passes straight to fetchCommitHistory,
 * which asks the manager's device handle for the history over the given connection.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;

class CommitHistoryRequest extends com.ralletix.core.ConnectionRequest<com.ralletix.core.CommitLog> {
    private RouterConnectionManager manager;
    
    CommitHistoryRequest(RouterConnectionManager manager) {
        this.manager = manager;
    }
    
    public com.ralletix.core.CommitLog fetchCommitHistory(com.ralletix.core.CommitConfirmSource source, IProgressMonitor monitor) {
        // The device handle comes from the manager's setDevice, so that call must have happened
        // before this request runs.
        return this.manager.getDevice().fetchHistory(source, monitor);
    }

    @Override
    public com.ralletix.core.CommitLog executeOn(com.ralletix.core.CommitConfirmSource source, IProgressMonitor monitor) {
        return fetchCommitHistory(source, monitor);
    }

}
