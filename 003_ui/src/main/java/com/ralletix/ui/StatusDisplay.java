package com.ralletix.ui;

import org.eclipse.core.runtime.IStatus;

/**
 * Interface of a UI status display.
 */
public interface StatusDisplay {
    /**
     * The async flag is passed through to the runnable, which uses it to decide whether the Error
     * Log link shows.
     */
    public void show(IStatus status, boolean async);
}
