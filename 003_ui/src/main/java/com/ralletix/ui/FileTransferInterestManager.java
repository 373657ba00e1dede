/*
 * Opens file transfer connections for a router's connection manager. A transfer is built by the
 * shared FileTransferService from a spec resolved by a new default CLI connector and from the
 * router's file transfer method. It is then registered with the inherited interest bookkeeping;
 * unlike CLI connections it is not attached to the context. Offline requests are rejected.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class FileTransferInterestManager extends ConnectionManager<com.ralletix.core.FileTransfer> {

    protected FileTransferInterestManager(final RouterConnectionManager context) {
        super(context);
    }

    protected com.ralletix.core.FileTransfer createFileTransfer(com.ralletix.core.ConnectionInterest<com.ralletix.core.FileTransfer> interest, EditRouter editor, IProgressMonitor monitor) {
        final com.ralletix.core.FileTransferMethod fileMethod = getContext().getRouter().getFileTransferMethod();
        // Checked before the monitor is converted, so a router without a transfer method fails
        // before any work is reported.
        if (fileMethod == null) {
            throw new IllegalStateException(String.format("No fileTransferMethod defined for router %s", getContext().getRouter().getName()));
        }
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
        com.ralletix.core.FileTransfer connection = 
                com.ralletix.core.FileTransferService.getInstance().create(new com.ralletix.core.DefaultCliMethod().resolveSpec(getContext(), subMonitor.newChild(1)), fileMethod, subMonitor.newChild(1));
        addConnection(connection, interest);
        return connection;
    }
    
    protected com.ralletix.core.FileTransfer createOfflineFileTransfer(com.ralletix.core.ConnectionInterest<com.ralletix.core.FileTransfer> interest, IProgressMonitor monitor,
            com.ralletix.core.OfflineException e) {
        // The OfflineException is kept as the cause.
        throw new UnsupportedOperationException("File Transfer requests not available offline", e);
    }

    @Override
    protected com.ralletix.core.FileTransfer connectOnline(com.ralletix.core.ConnectionInterest interest, EditRouter editor, IProgressMonitor monitor) {
        return createFileTransfer(interest, editor, monitor);
    }

    @Override
    protected com.ralletix.core.FileTransfer connectOffline(com.ralletix.core.ConnectionInterest interest, IProgressMonitor monitor,
            com.ralletix.core.OfflineException e) {
        return createOfflineFileTransfer(interest, monitor, e);
    }

}
