package com.ralletix.ui;

import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Reset the selection in the viewer.
 */
class SelectionUpdater implements Runnable {
    /**
     * Create a selection updater.
     * 
     * @param rollback the driving rollback tracker (not used)
     * @param viewer the viewer in scope
     * @param selection the selection to make
     */
    SelectionUpdater(RollbackTracker rollback, CommonViewer viewer, ITreeSelection selection) {
        // The rollback argument is ignored and the rollback field stays null.
        this.viewer = viewer;
        this.selection = selection;
    }

    /** The driving rollback tracker; never set. */
    private RollbackTracker rollback;

    /** The view in scope. */
    private final CommonViewer viewer;

    /** The selection to make. */
    private final ITreeSelection selection;

    @Override
    public void run() {
        // Called through syncExec or asyncExec, so it runs on the display thread.
        viewer.setSelection(selection);
    }
}
