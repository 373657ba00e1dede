package com.ralletix.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.slf4j.Logger;

import com.ralletix.core.Connection;
import com.ralletix.core.ConnectionException;
import com.ralletix.core.ConnectionInterest;
import com.ralletix.core.ConnectionMessage;
import com.ralletix.core.ConnectionOperation;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogLevel;
import com.ralletix.core.LogUtil;
import com.ralletix.core.OfflineException;

/**
 * Super class of command line interface connection managers. The manager
 * keeps track of the open connections and the interests they serve, opens
 * connections (online or offline) as needed and gives one thread at a time
 * sole use of the connection.
 */
abstract class ConnectionManager<C extends Connection> {

    /**
     * The logger.
     */
    final Logger logger;

    /**
     * The containing configuration connection manager.
     */
    private final RouterConnectionManager context;

    /**
     * The current active connections and the sets of interest they service. A
     * linked hash map keeps a consistent ordering of the connections.
     */
    private final Map<C, Set<ConnectionInterest<C>>> interestsByConnection = new LinkedHashMap<C, Set<ConnectionInterest<C>>>(
            2);

    /**
     * A map linking the current connection interests to the connections that
     * satisfy them.
     */
    private final Map<ConnectionInterest<C>, C> connectionByInterest = new HashMap<ConnectionInterest<C>, C>(5);

    /**
     * The connection usage lock.
     */
    final Object usageLock = new Object();

    /**
     * The thread accessing the device connection.
     */
    Thread inUseThread = null;

    /**
     * Time (in {@link System#currentTimeMillis()}) at which the most recent
     * connection usage lock was acquired.
     */
    private volatile long acquiredAt;

    /**
     * Default constructor.
     *
     * @param context
     *            The containing configuration connection manager.
     */
    protected ConnectionManager(RouterConnectionManager context) {

        // The logger below needs the context router, so the context cannot be null.
        this.context = context;

        // Create a logger contextualized by the router file of the context.

        logger = new LogContext(getClass(), MarkerUtil.fileMarker(context.getRouter().getRouterFile()));
    }

    protected RouterConnectionManager getContext() {
        return context;
    }

    /**
     * @return The connection usage lock.
     */
    final Object getUsageLock() {
        return usageLock;
    }

    /**
     * @return Time at which the most recent connection usage lock was acquired.
     */
    final long getAcquiredAt() {
        return acquiredAt;
    }

    /**
     * Executes an operation on behalf of its connection interest.
     *
     * <p>
     * A matching open connection is reused, or a connection is opened if
     * necessary. The operation is executed while this thread has sole use of
     * the connection; other threads wait on {@link #usageLock}.
     *
     * @param <T> The operation return type.
     * @param operation
     *            The connection operation to execute.
     * @param monitor
     *            The object in charge of managing the overall progress of the
     *            operation.
     * @return The result of the operation.
     */
    final <T> T acquire(ConnectionOperation<T, C> operation, IProgressMonitor monitor) {

        boolean waited = false;
        boolean owned = false;
        // Work units: 1 to attach an interest, 2 to open a connection, 100 for the operation and 1
        // to drop the interest, 104 in all.
        SubMonitor subMonitor = SubMonitor.convert(monitor, 104);
        // The lease lets the operation release the connection early through its listener; both the
        // lease and the finally block below release, and the released flag makes only the first
        // one count.
        ConnectionLease<T> lease = new ConnectionLease<T>(this, operation);
        T result;
        C connection;

        // Register the lease with the operation, so the operation can release
        // it.

        operation.addListener(lease);

        // The interest is attached before the usage lock is taken, so the connection it finds may
        // be dropped by another thread while this one waits.
        try {

            // Attach the interest to a matching existing connection, if any.

            connection = addConnectionInterest(operation, subMonitor.newChild(1));

            // An offline-only connection can't be used for an operation that
            // does not apply to the device.

            if (connection != null && connection.isOfflineOnly() && !operation.appliesTo(getContext().getDevice())) {
                // An offline-only connection serves only operations that apply to the device;
                // others fail at once rather than waiting for the lock.
                throw new ConnectionException(ConnectionMessage.OFFLINE_CONNECTION_NOT_SUPPORTED, getContext()
                        .getDevice().getName());
            }

            // Start of the wait, used for progress reporting.

            long start = System.currentTimeMillis();

            // Wait for this interest to be granted sole use of the connection.

            synchronized (usageLock) {

                // The same thread may re-enter, so nested operations on one thread do not deadlock
                // on themselves.
                while (inUseThread != null && inUseThread != Thread.currentThread()) {

                    if (subMonitor.isCanceled()) {
                        throw new ConnectionException(ConnectionMessage.CONNECTION_WAIT_CANCELLED, context
                                .getRouter().getName());
                    }

                    try {
                        waited = true;
                        // Elapsed whole seconds; progress is reported only after 10 s and rounded
                        // down to 5 s, so 13 s shows as 10 s and 17 s as 15 s.
                        long waitTime = (System.currentTimeMillis() - start) / 1000;
                        if (waitTime > 10) {
                            waitTime = (waitTime / 5) * 5; // Round down to a
                                                           // multiple of 5
                            logger.info("connectionUsageLock wait: {} - {}s", usageLock, waitTime); //$NON-NLS-1$
                            subMonitor.subTask(String.format("CLI connection in use - waiting - %ds", waitTime)); //$NON-NLS-1$
                        }
                        // Wait shouldn't generally return until lock is
                        // released, but it will wake up regularly to check
                        // for cancellation of the wait.
                        usageLock.wait(10000L);
                    } catch (InterruptedException e) {
                        // An interrupt is treated as a cancelled connection attempt.
                        throw new ConnectionException(ConnectionMessage.CONNECT_CANCELLED, getContext()
                                .getRouter().getName());
                    }
                }

                logger.debug("connectionInUse = true: {}", usageLock); //$NON-NLS-1$
                // The previous owner is kept so a re-entrant call hands the connection back to the
                // outer call on release instead of freeing it.
                lease.previousOwner = inUseThread;
                inUseThread = Thread.currentThread();
                owned = true;
                acquiredAt = System.currentTimeMillis();

                // Having waited, drop the connection if it no longer matches
                // the operation.

                if (waited && connection != null && !operation.matches(connection, subMonitor.newChild(0))) {
                    dropConnectionInterest(operation, subMonitor.newChild(0));
                    connection = null;
                }

                // Open a connection if there is none to use.

                if (connection == null) {
                    connection = openConnection(operation, subMonitor.newChild(2));
                }
                // One unit is left in addition to the 100 of the operation, for dropping the
                // interest afterwards.
                subMonitor.setWorkRemaining(101);
            }
            // The operation runs outside the usage lock monitor; exclusive use is ensured by
            // inUseThread, not by holding the monitor.
            result = operation.execute(connection, new SubProgressMonitor(subMonitor, 100));

        } finally {

            // The listener is removed first so the lease cannot be released through the operation
            // while the finally block cleans up.
            operation.removeListener(lease);
            try {

                // Remove the interest reference from the manager. This may
                // cause the current connection to be closed.

                dropConnectionInterest(operation, subMonitor.newChild(1));

            } finally {

                // Release sole use of the connection, unless the lease has
                // already done so.

                synchronized (usageLock) {
                    // Skipped if the operation already released the lease, so the owner is
                    // restored and a waiter woken only once.
                    if (owned && !lease.released) {
                        lease.released = true;
                        logger.debug("connectionInUse = false: {}", usageLock); //$NON-NLS-1$
                        inUseThread = lease.previousOwner;
                        // Only one waiter is woken, since only one thread can take over the
                        // connection.
                        usageLock.notify();
                    }
                }
            }
        }

        // Rethrow any failure recorded by the lease.

        if (lease.failure != null) {
            throw lease.failure;
        }

        if (lease.offlineFailure != null) {
            throw lease.offlineFailure;
        }
        return result;
    }

    /**
     * Opens a connection for the specified interest. An online connection is
     * tried if supported; an offline connection is the fallback if supported
     * and the interest applies to the device.
     *
     * @param interest
     *            The connection interest seeking to open a connection.
     * @param monitor
     *            The object in charge of managing the overall progress of the
     *            operation.
     * @return The opened connection.
     */
    private C openConnection(ConnectionInterest<C> interest, IProgressMonitor monitor) {

        SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
        C connection = null;
        OfflineException onlineFailure = null;
        EditRouterProxy routerProxy;
        Router router;

        // Get a router proxy for the router. If the device is not yet known,
        // take it from the router state.

        router = getContext().getRouter();
        // One unit for finding the router, the last for the connection attempt.
        routerProxy = EditRouterProxy.findRouterForDevice(router, subMonitor.newChild(1));
        subMonitor.setWorkRemaining(1);

        // The device is filled in lazily from the router state the first time a connection is
        // opened.
        if (getContext().getDevice() == null) {
            getContext().setDevice(routerProxy.getRouterState(router));
        }

        // Try an online connection, if supported.

        try {
            if (getContext().isOnlineSupported()) {
                connection = connectOnline(interest, routerProxy, subMonitor);
            }
        } catch (OfflineException connectFailure) {
            // An online failure is kept, not thrown, so the offline fallback can still be tried.
            onlineFailure = connectFailure;
        }

        // Fall back to an offline connection if one is supported and the
        // interest applies to the device.

        if (connection == null && getContext().isOfflineSupported() && interest.appliesTo(getContext().getDevice())) {

            // Log the online failure before trying the fallback.

            if (onlineFailure != null) {
                // The online failure is logged only when a fallback is attempted; otherwise it is
                // rethrown below.
                RalletixUi.log(logger, LogLevel.WARN, onlineFailure);
            }

            // Try an offline connection now.

            connection = connectOffline(interest, monitor, onlineFailure);
        }

        // With neither connection made, the online failure is the error reported; without one, no
        // attempt was possible.
        if (connection == null) {
            if (onlineFailure != null) {
                throw onlineFailure;
            }
            // Reached when online is unsupported and offline is unsupported or does not apply to
            // the device.
            throw new IllegalStateException("No online or offline connection made, and no failure detected"); //$NON-NLS-1$
        }

        return connection;
    }

    /**
     * Makes an online connection to the specified router.
     *
     * @param interest
     *            The connection interest seeking to open a connection.
     * @param router
     *            The router being connected to.
     * @param monitor
     *            The object in charge of managing the overall progress of the
     *            operation.
     * @return An online connection to the router.
     */
    protected abstract C connectOnline(ConnectionInterest<C> interest, EditRouter router, IProgressMonitor monitor);

    /**
     * Makes an offline connection to the device.
     *
     * @param interest
     *            The connection interest seeking to open a connection.
     * @param monitor
     *            The object in charge of managing the overall progress of the
     *            operation.
     * @param onlineFailure
     *            The failure of the online connection attempt, or
     *            <code>null</code> if there was none.
     * @return An offline connection to the device.
     */
    protected abstract C connectOffline(ConnectionInterest<C> interest, IProgressMonitor monitor,
            OfflineException onlineFailure);

    /**
     * Adds a connection to this manager.
     *
     * @param deviceConnection
     *            The device connection.
     * @param initialInterest
     *            The initial interest in the device connection.
     */
    protected void addConnection(C deviceConnection, ConnectionInterest<C> initialInterest) {

        if (deviceConnection == null) {
            throw new IllegalArgumentException("ConnectionInterestManager.addConnection(): missing deviceConnection"); //$NON-NLS-1$
        }

        Set<ConnectionInterest<C>> interests = new LinkedHashSet<ConnectionInterest<C>>(5);

        interests.add(initialInterest);
        synchronized (connectionByInterest) {
            // A connection may be registered only once; a second add would lose its existing
            // interests.
            if (interestsByConnection.put(deviceConnection, interests) != null) {
                throw new IllegalStateException(String.format(
                        "ConnectionManager.addDeviceConnection(): connection already present - %s", deviceConnection)); //$NON-NLS-1$
            }

            connectionByInterest.put(initialInterest, deviceConnection);
        }

        logger.debug("Add connection interest {}/{}", initialInterest, deviceConnection); //$NON-NLS-1$
    }

    /**
     * Removes a connection from this manager.
     * <p>
     * We can only remove an unused connection.
     *
     * @param newConnection
     *            The connection to remove.
     */
    private void removeConnection(C newConnection) {

        // Only a connection whose interests are all dropped may be removed.
        synchronized (connectionByInterest) {
            Set<ConnectionInterest<C>> interests = interestsByConnection.remove(newConnection);

            if (interests == null) {
                throw new IllegalStateException(String.format(
                        "ConnectionManager.removeDeviceConnection(): connection not present - %s", //$NON-NLS-1$
                        newConnection));
            }

            if (!interests.isEmpty()) {
                throw new IllegalStateException(String.format(
                        "ConnectionManager.removeDeviceConnection(): outstanding connection interests for connection - %s + %s", //$NON-NLS-1$
                        newConnection, interests));
            }
        }
    }

    /**
     * This method ensures that an appropriate connection is open for the
     * interest, opening one if no open connection matches it.
     * <p>
     * If no appropriate connection exists and one cannot be opened, an
     * exception is raised indicating the connection error.
     *
     * @param connectionInterest
     *            The interest in this connection
     * @param monitor
     *            The object in charge of managing the overall progress of the
     *            operation.
     *
     */
    final void ensureConnected(ConnectionInterest<C> connectionInterest, IProgressMonitor monitor) {

        SubMonitor subMonitor = SubMonitor.convert(monitor, 3);
        C connection;

        // A matching open connection already holds this interest, so nothing needs opening.
        if ((connection = addConnectionInterest(connectionInterest, subMonitor.newChild(1))) != null) {
            return;
        }

        // Open the connection while holding the connection usage lock.

        subMonitor.setWorkRemaining(2);
        synchronized (usageLock) {
            // Opening takes the usage lock so it cannot overlap a thread using or closing a
            // connection.
            openConnection(connectionInterest, monitor);
        }
    }

    /**
     * Adds a connection interest to an open connection that matches it. Stale
     * connections found on the way are closed.
     *
     * @param interest
     *            The connection interest
     * @param monitor
     *            The object in charge of managing the overall progress of the
     *            operation.
     * @return The matching connection, or <code>null</code> if there is none.
     */
    private C addConnectionInterest(ConnectionInterest<C> interest, IProgressMonitor monitor) {

        if (interest == null) {
            throw new IllegalArgumentException("ConnectionManager.addConnectionInterest(): missing connectionInterest"); //$NON-NLS-1$
        }

        // Both maps change together under this lock so they stay consistent with each other.
        synchronized (usageLock) {
        synchronized (connectionByInterest) {

            // Iterate over a copy, as closing a connection removes it from the
            // map.

            for (C connection : new ArrayList<C>(interestsByConnection.keySet())) {

                // Stale connections are never handed out again; unused ones are closed as they are
                // found.
                if (connection.isStale()) {

                    // Close stale connections rather than reuse them.

                    if (interestsByConnection.get(connection).isEmpty()) {
                        closeConnectionQuietly(connection);
                    }
                    continue;
                }

                // The first matching connection in map order wins, as the linked map keeps
                // insertion order.
                if (interest.matches(connection, monitor)) {

                    // The interest is serviced by this connection.

                    connectionByInterest.put(interest, connection);

                    Set<ConnectionInterest<C>> interests = interestsByConnection.get(connection);

                    if (interests == null) {
                        throw new IllegalStateException(String.format(
                                "ConnectionManager.addConnectionInterest(): missing connectionInterestsForConnection - %s", //$NON-NLS-1$
                                connection));
                    }

                    // Add this interest to the connection.

                    interests.add(interest);
                    logger.debug("Add connection interest internal {}/{}", interest, connection); //$NON-NLS-1$
                    return connection;
                }
            }

            // No open connection matches this interest; the caller has to
            // open one.

            return null;
        }
        }
    }

    /**
     * Remove the specified interest in a device connection from the connection
     * manager. The connection will be closed if there are no remaining
     * connection interests for it.
     *
     * @param connectionInterest
     *            The interest being dropped.
     * @param monitor
     *            The object in charge of managing the overall progress of the
     *            operation.
     */
    final void dropConnectionInterest(ConnectionInterest<C> connectionInterest, IProgressMonitor monitor) {

        if (connectionInterest == null) {
            throw new IllegalArgumentException("ConnectionManager.dropConnectionInterest(): missing connectionInterest"); //$NON-NLS-1$
        }

        // We may need to close the connection, so we need to acquire the
        // connectionUsageLock.

        synchronized (usageLock) {
            synchronized (connectionByInterest) {

                // Find the connection associated with the specified interest,
                // removing the link in the interest to connection map.

                C connection = connectionByInterest.remove(connectionInterest);

                logger.debug("Drop connection interest internal {}/{}", connectionInterest, connection); //$NON-NLS-1$

                // Dropping an interest that is not registered, such as a second drop of the same
                // one, does nothing.
                if (connection == null) {
                    return;
                }

                // We should normally find that we have an interest for the
                // specified connection. If we do, remove it, closing the
                // whole connection if it was its last interest.

                Set<ConnectionInterest<C>> interests = interestsByConnection.get(connection);

                if (interests == null) {
                    throw new IllegalStateException(
                            String.format(
                                    "ConnectionManager.dropConnectionInterest(): missing connectionInterestsForConnection - %s", //$NON-NLS-1$
                                    connection));
                }

                if (!interests.remove(connectionInterest)) {
                    throw new IllegalStateException(
                            String.format(
                                    "ConnectionManager.dropConnectionInterest(): Missing connection interest (%s) for device connection - %s", //$NON-NLS-1$
                                    connectionInterest, connection));
                }

                // If after removing the interest from an open connection there
                // are no remaining interests, close the connection.

                if (interests.isEmpty()) {
                    // The connection is closed as soon as its last interest is dropped.
                    closeConnection(connection, monitor);
                }
            }
        }
    }

    /**
     * Closes and disconnects the device connection and removes it from this
     * manager and from the containing configuration connection manager.
     *
     * @param deviceConnection
     *            The device connection to close.
     * @param monitor
     *            The object in charge of managing the overall progress of the
     *            operation.
     */
    private void closeConnection(C deviceConnection, IProgressMonitor monitor) {

        // We must hold the connection usage lock while we're closing down a
        // connection.

        synchronized (usageLock) {

            SubMonitor subMonitor = SubMonitor.convert(monitor, 1);

            subMonitor.subTask("exit"); //$NON-NLS-1$
            try {

                // Close and disconnect the connection.

                deviceConnection.close(subMonitor.newChild(1));
                // Close is followed by disconnect; any failure skips disconnect but still runs the
                // removal below.
                deviceConnection.disconnect();

            } finally {

                // Remove any reference to the device connection, even if
                // closing failed.

                context.detachConnection(deviceConnection);
                // Removal throws if interests remain, so this is only for connections with no
                // interests left.
                removeConnection(deviceConnection);
            }
        }
    }

    /**
     * Closes a connection, logging any exception rather than raising it.
     *
     * @param deviceConnection
     *            The device connection.
     * @see #closeConnection(Connection, IProgressMonitor)
     */
    private void closeConnectionQuietly(C deviceConnection) {
        try {
            // A null monitor is converted by SubMonitor, so no progress is reported.
            closeConnection(deviceConnection, null);
        } catch (Exception ex) {
            LogUtil.logError(logger, ex);
        }
    }
}
