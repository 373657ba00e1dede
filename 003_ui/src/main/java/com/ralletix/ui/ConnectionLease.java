package com.ralletix.ui;

import com.ralletix.core.ConnectionException;
import com.ralletix.core.ConnectionListener;
import com.ralletix.core.ConnectionOperation;
import com.ralletix.core.ConnectionTestException;
import com.ralletix.core.LogUtil;

/**
 * A lease held by a connection operation on the use of its connection. It is
 * registered as a listener of the operation while the operation runs, and
 * releases the connection when notified.
 */
class ConnectionLease<T> implements ConnectionListener {

    /**
     * The operation, acting as the connection interest, that holds this lease.
     */
    private final ConnectionOperation connectionInterest;

    /**
     * Identifies whether we have released our lease or not.
     */
    boolean released;

    /**
     * If the lease fails due to an exception, the exception is stored to be
     * rethrown when the lease is released. This should be reported
     * appropriately to the user.
     */
    ConnectionException failure;

    /**
     * If the lease fails due to an exception, the exception is stored to be
     * rethrown when the lease is released. This should be reported
     * appropriately to the user.
     */
    ConnectionTestException offlineFailure;

    /**
     * Identifies the thread that was in control of the connection when we
     * acquired it.
     * <p>
     * This is either <code>null</code> or a reference to the current thread.
     */
    Thread previousOwner;

    /**
     * The device connection manager.
     */
    private ConnectionManager manager;

    /**
     * Release the connection on its own behalf.
     */
    @Override
    public void release() {

        // This is called when the operation gives up its connection before it finishes running.
        try {
            manager.dropConnectionInterest(connectionInterest, null);
        } catch (ConnectionException connectFailure) {
            LogUtil.logWarning(manager.logger, connectFailure);
            // Failures are stored, not thrown, so the acquiring thread can rethrow them after its
            // own cleanup.
            failure = connectFailure;
        } catch (ConnectionTestException connectFailure) {
            LogUtil.logWarning(manager.logger, connectFailure);
            offlineFailure = connectFailure;
        } finally {
            synchronized (manager.usageLock) {
                // This shares the released flag with acquire's finally block, so the owner is
                // restored and a waiter notified only once.
                if (!released) {
                    released = true;
                    manager.logger.debug("connectionInUse = false: {}", manager.usageLock); //$NON-NLS-1$
                    // Handing back to the previous owner keeps nested use on one thread working;
                    // null frees the connection for others.
                    manager.inUseThread = previousOwner;
                    manager.usageLock.notify();
                }
            }
        }
    }

    /**
     * @param manager
     *            The device connection manager.
     * @param connectionOperation
     *            The operation holding the lease.
     */
    ConnectionLease(ConnectionManager manager, ConnectionOperation connectionOperation) {
        this.manager = manager;
        released = false;
        previousOwner = null;
        connectionInterest = connectionOperation;
    }
}
