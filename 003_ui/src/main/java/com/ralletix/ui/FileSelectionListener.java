package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import com.ralletix.core.Commit;

/**
 * Listen for changes to the rollback selection within the trees and update the page accordingly.
 */
class FileSelectionListener implements ISelectionChangedListener {
    /**
     * Initialize.
     * 
     * @param owner the rollback version wizard page
     * @param file the file this listener belongs to
     */
    FileSelectionListener(RollbackVersionsWizardPage owner, IFile file) {
        this.owner = owner;
        this.file = file;
    }

    /** Reference to the rollback version wizard page. */
    private RollbackVersionsWizardPage owner;

    /** Associated file. */
    private final IFile file;

    @Override
    public void selectionChanged(SelectionChangedEvent e) {
        IStructuredSelection sel = (IStructuredSelection) e.getSelection();
        Commit rollback = (Commit) sel.getFirstElement();
        String warning = null;

        if (rollback != null) {
            // The map holds at most one rollback per file, so a new selection in the same tree
            // replaces the earlier one.
            owner.selectedRollbacks.put(file, rollback);

            // Selected an element.  If we selected a group commit but aren't matching, then provide a hint;
            // if we successfully matched a group commit, then no hint.
            if (rollback.isGroupCommit() && !owner.matchesSelection(rollback)) {
                warning = "Double click on a group commit to rollback all related routers";
            }
        } else {
            // Selected nothing.
            owner.selectedRollbacks.remove(file);
        }

        // Update the page completion state and the message.
        owner.setPageComplete(owner.validatePage());
        owner.setMessage(warning, IMessageProvider.INFORMATION);
    }
}
