/*
 * Implements UserPrompter by showing SWT message boxes on the workbench display thread. Both
 * prompts first wait once for progress, then run a task through syncExec, which blocks the caller
 * until the box closes. The title is package-visible so that the message tasks can read it.
 */
package com.ralletix.ui;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogUtil;
import com.ralletix.core.UserPrompter;

/**
 * Wrapper for message display within the platform UI controls.
 * 
 */
public class NotificationPopup implements UserPrompter {

    private final static Logger logger = LoggerFactory.getLogger(NotificationPopup.class);
    
    final String title;
    
    /**
     * Kept per instance and set only once a progress service was found, so a missing service
     * leaves it false and later calls check again.
     */
    private boolean progressWaited = false;
    
    public NotificationPopup(String aTitle) {
        if(aTitle == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing title");
        }
        
        title = aTitle;
    }
    
    public boolean promptYesNo(String aMessage) {
        final IWorkbench workbench = PlatformUI.getWorkbench();

        waitForProgress(workbench);

        final MessageBoxRunnable task = new MessageBoxRunnable(this, workbench, aMessage);
        
        workbench.getDisplay().syncExec(task);
        
        // result is read after syncExec returns, when the task has already finished on the UI
        // thread.
        logger.info("Answer = {}", task.result);
        
        return task.result;
    }

    /**
     * Waits once, a little longer than the progress service's long operation time.
     */
    private void waitForProgress(final IWorkbench workbench) {
        if ( ! progressWaited) {
            final IProgressService progressService = workbench.getProgressService();
            if (progressService != null) {
                final int longOperationTime = progressService.getLongOperationTime();
                try {
                    // Sleeps 1.25 times the long operation time, using integer division; with 800
                    // ms that is 800 + 200 = 1000 ms.
                    Thread.sleep(longOperationTime + longOperationTime / 4);
                } catch (InterruptedException e) {
                    LogUtil.logError(logger, e);
                }
                // Set even when the sleep was interrupted, so no second wait takes place.
                progressWaited = true;
            }
        }
    }

    public void showMessage(String aMessage) {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        
        waitForProgress(workbench);
        
        final MessageBoxTask messageBoxRunnable = new MessageBoxTask(this, workbench, aMessage);
        
        workbench.getDisplay().syncExec(messageBoxRunnable);
        
    }
    
}
