/*
 * Per-router access point. CLI requests and interests go to a DeviceCliConnectionInterestManager
 * and file transfers to a FileTransferInterestManager, both created with this object as context.
 * The CLI manager reports the current connection back through attachConnection and
 * detachConnection. Attaching also records the user and host names and, for non-persistent
 * connections, starts the poll job. The device handle is set once, and events passed to
 * handleChange are fanned out to the registered listeners.
 */
package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Manages the CLI and file transfer connections of a router.
 */
public class RouterConnectionManager
    implements
        com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource>,
        com.ralletix.core.DeviceAccess,
        com.ralletix.core.RouterSource {
             
    private final Router router;
    /**
     * Null until setDevice, which accepts exactly one non-null handle.
     */
    private com.ralletix.core.DeviceHandle device;
    private com.ralletix.core.ConfigurationParser connectedRouter;
    /**
     * Current CLI connection; isConnected reads it under the CLI manager's usage lock.
     */
    private com.ralletix.core.CommitConfirmSource connection;
    private final DeviceCliConnectionInterestManager cliManager;
    /**
     * Created on the first non-persistent attach and reused for later ones.
     */
    private ConnectionPollJob pollJob;
    /**
     * The first history fetched; later fetches must return this same object.
     */
    private com.ralletix.core.CommitLog commitHistory;
    /**
     * Insertion-ordered set: a listener added twice is held once, and listeners are notified in
     * registration order.
     */
    private final Set<com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource>> listeners = 
        new LinkedHashSet<com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource>>();
      
    /** Name of user who connected, null until a connection has been made. */
    private String userName;
    
    /** Host name of connected router, null until a connection has been made. */
    private String hostName;
    
    private final ConnectionManager<com.ralletix.core.FileTransfer> fileTransferManager;

    /**
     * Creates a connection manager for the given router.
     * @param router the Router for which this object
     * will provide access to network router data, must be non-null
     */
    public RouterConnectionManager(final Router router) {
        if (router == null) {
            throw new NullPointerException(getClass().getSimpleName()
                    + ": missing router");
        }
        this.router = router;
        cliManager = new DeviceCliConnectionInterestManager(this);
        fileTransferManager = new FileTransferInterestManager(this);
    }

    public Router getRouter() {
        return this.router;
    }

    public com.ralletix.core.DeviceHandle getDevice() {
        return device;
    }
    
    public void setDevice(com.ralletix.core.DeviceHandle newDevice) {
        if (device != null) {
            throw new IllegalStateException(getClass().getSimpleName() + ".setDevice(): device already set");
        }
        if (newDevice == null) {
            throw new NullPointerException(getClass().getSimpleName() + ".setDevice(): missing device");
        }
        device = newDevice;
        // The handle is stored before it is told to attach, so callbacks from attach already see
        // getDevice non-null.
        device.attach(this);
    }
    
    public com.ralletix.core.RouterInfo getDescription() {
        return getRouter().getRouterInfo();
    }
    
    public com.ralletix.core.ConfigurationParser getConnectedRouter() {
        return this.connectedRouter;
    }
    
    
    @Override
    public void setConnectedRouter(com.ralletix.core.ConfigurationParser connectedRouter) {
        this.connectedRouter = connectedRouter;
    }

    @Override
    public <T> T execute(com.ralletix.core.ConnectionOperation<T, com.ralletix.core.CommitConfirmSource> request, IProgressMonitor monitor) {
        // Going through the CLI manager's acquire is what updates the acquisition time that the
        // poll job compares against.
        return this.cliManager.acquire(request, monitor);
    }

    public <T> T performFileTransfer(com.ralletix.core.TransferOperation<T> operation, IProgressMonitor monitor) {
        return this.fileTransferManager.acquire(operation, monitor);
    }

    final boolean isConnected() {
        synchronized (this.cliManager.getUsageLock()) {
            // Connected means a connection is present, not closed and not limited to offline use.
            return this.connection != null && !this.connection.isClosed() && !this.connection.isOfflineOnly();
        }
    }
    
    private com.ralletix.core.CommitConfirmSource getConnection() {
        return connection;
    }

    final void attachConnection(final com.ralletix.core.CommitConfirmSource connection) {
        if (connection == null) {
            throw new IllegalArgumentException("ConnectionManager.addDeviceConnection(): missing deviceConnection");
        }
        // Only the first connection is adopted; any later one is ignored until detachConnection
        // clears the field.
        if (this.connection == null) {
            this.connection = connection;
            connection.attach(this);
            this.userName = connection.getUserName();
            this.hostName = connection.getHostName();

            // Persistent connections are never polled.
            if (!connection.isPersistent()) {
                if (pollJob == null) {
                    pollJob = new ConnectionPollJob(this);
                    // A system job is hidden from the workbench progress views.
                    pollJob.setSystem(true);
                }
                pollJob.scheduleNextPoll();
            }
        }
    }
    
    final void detachConnection(final com.ralletix.core.Connection oldConnection) {
        // Only the current connection can be detached; any other connection passed in leaves the
        // state unchanged.
        if (this.connection != null && this.connection.equals(oldConnection)) {
            this.connection.detach(this);
            this.connection = null;
        }
    }
    
    public String getUserName() {
        // The name outlives detachConnection: it keeps the value from the last connection
        // attached.
        if (this.userName == null) {
            throw new IllegalStateException("User name not available until connection to router has been made");
        }
        return this.userName;
    }
    
    @Override
    public String getName() {
        return getRouter().getRouterId();
    }
    
    /**
     * Gets the host name of the router.
     * @return the host name (typically DNS name or IP) of the current 
     * connected router
     * @throws IllegalStateException if no connection has been made yet
     */
    public String getHostName() {
        if (this.hostName == null) {
            throw new IllegalStateException("Host name not available until connection to router has been made");
        }
        return this.hostName;
    }
    
    final boolean isOfflineSupported() {
        return getEditMode().supportsOfflineMode();
    }
    
    final boolean isOnlineSupported() {
        return getEditMode().supportsOnlineMode();
    }
    
    private static com.ralletix.core.OfflineMode getEditMode() {
        final String preference = RalletixUi.getDefault().getPreferenceStore().getString("OfflineEditMode");
        // Read on every call; valueOf throws IllegalArgumentException if the stored text is not an
        // OfflineMode constant name.
        final com.ralletix.core.OfflineMode mode = com.ralletix.core.OfflineMode.valueOf(preference);
        
        return mode;
    }

    public void connect(String deviceType, com.ralletix.core.ConnectionSpec spec, IProgressMonitor monitor) {
        // connect probes a device to fill in the router's id, host name, model and OS version,
        // after first recording the spec's CLI method and the device type on the router.
        SubMonitor subMonitor = SubMonitor.convert(monitor, 7);
        getRouter().setCliConnectionMethod(spec.getCliConnectionMethod());
        getRouter().setDeviceType(deviceType);
        EditRouterProxy editor = EditRouterProxy.findRouterForDevice(getRouter(), subMonitor.newChild(1));
        subMonitor.setWorkRemaining(6);
        // The device handle is taken from the edit router only on the first connect, because
        // setDevice refuses a second handle.
        if (getDevice() == null) {
            setDevice(editor.getRouterState(getRouter()));
        }
        // The probing connection bypasses addConnection, so it is neither adopted as current nor
        // registered with an interest; the finally block closes it even if a query fails.
        com.ralletix.core.CommitConfirmSource connection = cliManager.connectDevice(spec, editor, subMonitor.newChild(3));
        try {
            String networkRouterId = getDevice().getRouterId(connection, subMonitor.newChild(1));
            String model = getDevice().getModel(connection, subMonitor.newChild(1));
            
            getRouter().setRouterId(networkRouterId);
            getRouter().setHostName(connection.getHostName());
            getRouter().setModel(model);
            getRouter().setOperatingSystemVersion(connection.getOperatingSystemVersion());
        } finally {
            connection.close(null);
        }
    }
    
    public void applyFileTransfer(com.ralletix.core.FileTransfer transfer, SubMonitor monitor) {
        // Only the transfer's method is copied onto the router.
        getRouter().setFileTransferMethod(transfer.getFileTransferMethod());
    }

    final long getLastActivityTime() {
        // Last activity is the time the CLI manager last acquired the connection.
        return this.cliManager.getAcquiredAt();
    }
    
    @Override
    public com.ralletix.core.CommitLog getCommitHistory(IProgressMonitor monitor) {
        // The request runs on every call; only the first result is cached, and any different
        // object later causes an IllegalStateException.
        com.ralletix.core.CommitLog history = execute(new CommitHistoryRequest(this), monitor);
        if (commitHistory == null) {
            commitHistory = history; 
        } else if (commitHistory != history) {
            throw new IllegalStateException("Commit history object should be reused");
        }
        return commitHistory;
    }

    private com.ralletix.core.CommitLog createCommitHistory(IProgressMonitor monitor) {
        return execute(new CommitHistoryRequest(this), monitor);
    }

    @Override
    public void addInterest(com.ralletix.core.ConflictRule conflict, IProgressMonitor monitor) {
        // Conflict rules passed here must be ConnectionInterest instances, or the cast throws
        // ClassCastException.
        cliManager.ensureConnected((com.ralletix.core.ConnectionInterest)conflict, monitor);
    }

    @Override
    public void removeInterest(com.ralletix.core.ConflictRule conflict, IProgressMonitor monitor) {
        cliManager.dropConnectionInterest((com.ralletix.core.ConnectionInterest)conflict, monitor);
    }

    public void addFileTransferInterest(com.ralletix.core.FileTransferInterest interest, IProgressMonitor monitor) {
        fileTransferManager.ensureConnected((com.ralletix.core.ConnectionInterest)interest, monitor);
    }
    
    public void removeFileTransferInterest(com.ralletix.core.FileTransferInterest interest, IProgressMonitor monitor) {
        fileTransferManager.dropConnectionInterest((com.ralletix.core.ConnectionInterest)interest, monitor);
    }
    
    @Override
    public void addListener(final com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource> observer) {
        this.listeners.add(observer);
    }

    @Override
    public void removeListener(final com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource> observer) {
        this.listeners.remove(observer);
    }

    @Override
    public boolean handleChange(com.ralletix.core.ChangeRequest<com.ralletix.core.CommitConfirmSource> event) {
        final List<com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource>> observers = 
                new ArrayList<com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource>> (listeners);
        boolean any = false;
        for (com.ralletix.core.EventListener<com.ralletix.core.CommitConfirmSource> observer : observers) {
            // The |= operator does not short-circuit, so every listener is called even after one
            // returns true.
            any |= observer.handleChange(event);
        }
        return any;
    }
    
    public void handleDeviceEvent(com.ralletix.core.DeviceHandle device, com.ralletix.core.DeviceMessage message) {
        getRouter().addDeviceMessage(message);
    }
    
    public void handleDeviceUpdate(com.ralletix.core.DeviceHandle device, com.ralletix.core.DeviceMessage message) {
        // The message to drop is the one the update names as its removal.
        getRouter().removeDeviceMessage(message.getRemoval());
    }
    
    public com.ralletix.core.DeviceAccess openSession(Collection<String> jumpRouletId) {
        // resolve the jump host
        Router jumpRouter = getRouter().resolveJumpHost(jumpRouletId);
        // The access returned is the jump host's own, not this router's.
        return jumpRouter.getDeviceAccess();
    }
}
