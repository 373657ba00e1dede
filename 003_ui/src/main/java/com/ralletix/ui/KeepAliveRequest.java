/*
 * Request that sends a keep-alive on whichever connection it runs on, returns null, and declares
 * itself applicable to every connection.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;

class KeepAliveRequest extends com.ralletix.core.ConnectionRequest<Object> {
    @Override
    public Object executeOn(com.ralletix.core.CommitConfirmSource source, IProgressMonitor monitor) {
        source.sendKeepAlive();
        return null;
    }

    public boolean isApplicable(com.ralletix.core.CommitConfirmSource source, IProgressMonitor monitor) {
        return true;
    }
}
