package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.IProgressMonitor;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ProgressContext;
import com.ralletix.core.ProgressHandler;
import com.ralletix.core.ProgressReporter;

/**
 * Workspace runnable that saves a configuration item of a {@link ConfigurationDocument} to a file.
 */
class SaveWorkspaceRunnable implements IWorkspaceRunnable {

    private ConfigurationDocument document;
    private final ConfigElement item;
    private final IFile file;

    /**
     * Constructs a save runnable associated with the specified parameters. After this is
     * constructed, invoking {@link #run(IProgressMonitor)} will attempt the save operation.
     * 
     * @param configurationDocument buffer with parsing and serializing capability
     * @param elementItem to be persisted
     * @param ideFile associated with elementItem
     */
    SaveWorkspaceRunnable(ConfigurationDocument configurationDocument, ConfigElement elementItem, IFile ideFile) {
        this.document = configurationDocument;
        this.item = elementItem;
        this.file = ideFile;
    }

    /**
     * Saves the item to the associated {@link #file}. If the item has both a source and a target, progress is
     * reported to the given <code>monitor</code> through a progress reporter; otherwise the monitor, if any, is
     * marked done after saving.
     * 
     * @see IWorkspaceRunnable#run(IProgressMonitor)
     * @param monitor optional progress monitor
     */
    public void run(IProgressMonitor monitor) {
        ProgressReporter handler = null;
        // Progress is only reported for items that are both a source and a target.
        if (item.getStart() != null && item.getEnd() != null) {
            // The monitor may be null here; handing it on is left to ProgressContext.
            handler = new ProgressReporter(new ProgressContext(null, monitor));
            ((ProgressHandler) handler).report(item);
        }
        document.validateElement(item, file, handler == null ? null : handler::report);
        // When a reporter is used, saveItem handles the monitor; otherwise it is marked done here.
        if (null == handler && null != monitor) { 
            monitor.done(); 
        }
    }
}
