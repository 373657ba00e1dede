/*
 * Opens and registers CLI connections for one router on behalf of its RouterConnectionManager. For
 * online requests it picks a connector from the router's CLI method, resolves a connection spec
 * and has the edit router create the connection. It then registers that connection with the
 * context, which may adopt it as its current connection, and with the inherited interest
 * bookkeeping. Offline requests register a placeholder built from the router's stored host name
 * and operating system version.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class DeviceCliConnectionInterestManager extends ConnectionManager<com.ralletix.core.CommitConfirmSource> {
    
    /**
     * Shared connector used for every SSH router.
     */
    private static final com.ralletix.core.DefaultCliMethod defaultCliMethod = new com.ralletix.core.DefaultCliMethod();

    protected DeviceCliConnectionInterestManager(final RouterConnectionManager context) {
        super(context);
    }
    
    protected com.ralletix.core.CommitConfirmSource createCliConnection(com.ralletix.core.ConnectionInterest<com.ralletix.core.CommitConfirmSource> interest, EditRouter editor, IProgressMonitor monitor) {
        // Two work units: one to resolve the spec, one to connect.
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
        final Router router = getContext().getRouter();
        final com.ralletix.core.CliConnectionMethod cliMethod = router.getCliConnectionMethod();
        if (cliMethod == null) {
            throw new IllegalStateException(String.format("No cliConnectionMethod defined for router %s", getContext().getRouter().getName()));
        }
        
        com.ralletix.core.CliConnector cliConnector = null;
        // SSH uses the shared default connector and TELNET uses the editor's device type as
        // connector; any other method is rejected before any work is reported.
        switch (cliMethod) {
            case SSH:
                cliConnector = defaultCliMethod;
                break;
            case TELNET:
                cliConnector = editor.getDeviceType();
                break;
            default:
                throw new UnsupportedOperationException(String.format("Connection method not available for %s: %s", 
                        router.getDeviceType(), cliMethod));
        }
        subMonitor.subTask("Connect and login");
        com.ralletix.core.CommitConfirmSource source = 
                connectDevice(cliConnector.resolveSpec(getContext(), subMonitor.newChild(1)), editor, subMonitor.newChild(1));
        addConnection(source, interest);
        return source;
    }
    
    protected com.ralletix.core.CommitConfirmSource connectDevice(final com.ralletix.core.ConnectionSpec spec, EditRouter editor, IProgressMonitor monitor) {
        // The edit router builds the connection from the router, the resolved spec and the parser
        // last set on the context, which is still null if setConnectedRouter was never called.
        final com.ralletix.core.CommitConfirmSource connection = 
               editor.createEditor(getContext().getRouter(), spec, getContext().getConnectedRouter(), monitor);
        return connection;
    }
    
    protected com.ralletix.core.CommitConfirmSource createOfflineCliConnection(com.ralletix.core.ConnectionInterest<com.ralletix.core.CommitConfirmSource> interest, IProgressMonitor monitor,
            com.ralletix.core.OfflineException e) {
        final Router router = getContext().getRouter();
        // The offline connection carries the OfflineException that forced offline mode.
        com.ralletix.core.OfflineCliConnection offlineConnection = 
            new com.ralletix.core.OfflineCliConnection(getContext(), router.getHostName(), router.getOperatingSystemVersion(), e);
        addConnection(offlineConnection, interest);
        return offlineConnection;
    }
    
    protected void addConnection(com.ralletix.core.CommitConfirmSource connection, com.ralletix.core.ConnectionInterest<com.ralletix.core.CommitConfirmSource> interest) {
        // A null connection is rejected before the context or the interest bookkeeping is touched.
        if (connection == null) {
            throw new IllegalArgumentException("DeviceCliConnectionInterestManager.addConnection(): missing connection");
        }
        // The context adopts a connection only while it has no current one, so a second connection
        // is still registered here but does not replace the first.
        getContext().attachConnection(connection);
        super.addConnection(connection, interest);
    }

    @Override
    protected com.ralletix.core.CommitConfirmSource connectOnline(com.ralletix.core.ConnectionInterest interest, EditRouter editor, IProgressMonitor monitor) {
        return createCliConnection(interest, editor, monitor);
    }

    @Override
    protected com.ralletix.core.CommitConfirmSource connectOffline(com.ralletix.core.ConnectionInterest interest, IProgressMonitor monitor,
            com.ralletix.core.OfflineException e) {
        return createOfflineCliConnection(interest, monitor, e);
    }

}
