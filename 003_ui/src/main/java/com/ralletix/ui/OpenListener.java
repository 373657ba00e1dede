package com.ralletix.ui;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;

import com.ralletix.core.Commit;

/**
 * Listen for open (double-click) events on the items in the tree; opening a group commit rolls all related routers
 * back to that group commit.
 */
class OpenListener implements IOpenListener {
    /**
     * Initialize the listener.
     * 
     * @param owner the rollback version wizard page
     */
    OpenListener(RollbackVersionsWizardPage owner) {
        this.owner = owner;
    }

    /** Reference to the rollback version wizard page. */
    private RollbackVersionsWizardPage owner;

    @Override
    public void open(OpenEvent e) {
        IStructuredSelection sel = (IStructuredSelection) e.getSelection();
        Commit commit = (Commit) sel.getFirstElement();

        // Only group commits react to open; opening a plain commit or an empty selection does
        // nothing.
        if ((commit != null) && commit.isGroupCommit()) {
            // Group commit selected; rebuild all the trees after the event dispatch completes - we're still in
            // an event on the trees right now. Wipe out the page message, else it hangs around.
            owner.setMessage(null);
            // asyncExec defers the rebuild until the current tree event has finished, because the
            // trees are rebuilt while they are still dispatching it.
            owner.getControl().getDisplay().asyncExec(new GroupRollbackRunnable(owner, commit));
        }
    }
}
