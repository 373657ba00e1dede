package com.ralletix.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

import com.ralletix.core.Commit;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;

/**
 * Drive the rebuild of the tree with a group commit after rolling necessary routers back.
 */
class GroupRollbackRunnable implements Runnable {
    /**
     * Create the runnable and prepare to rebuild the tree.
     * 
     * @param owner the rollback version wizard page
     * @param groupCommitPoint the group commit reference
     */
    public GroupRollbackRunnable(RollbackVersionsWizardPage owner, Commit groupCommitPoint) {
        this.owner = owner;

        if (groupCommitPoint == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing groupCommitPoint");
        }

        this.commitPoint = groupCommitPoint;
    }

    /** Group commit point. */
    private Commit commitPoint;

    /** Reference to the rollback version wizard page. */
    private RollbackVersionsWizardPage owner;

    @Override
    public void run() {
        // The ids come from the group commit; each one must resolve to a known router.
        String[] rollbackIds = commitPoint.getRouterIds();
        List<IFile> files = new ArrayList<IFile>(rollbackIds.length);

        // Clears an earlier error before starting, so only failures from this run are shown.
        owner.setErrorMessage(null);

        try {
            // Set the rollback point of each router in the group commit and clear its tree selection.
            for (String id : rollbackIds) {
                IFile f = RouterManager.getOrDiscoverInstance().getRouterById(id).getRouterFile();

                files.add(f);
                // Clearing the old selection stops a stale per-file choice from overriding the
                // group rollback point.
                owner.selectedRollbacks.remove(f);
                owner.getRollbackWizard().putRollbackPoint(f, commitPoint);
            }

            // The file list is replaced with only the routers in the group commit.
            owner.getRollbackWizard().setFiles(files);

            // Rebuild the selections now that the rollback points are set.
            owner.prepareSelections();
        } catch (Exception e) {
            // Any failure, such as an unknown id, leaves the routers processed so far already
            // changed, and shows the error on the page.
            RalletixUi.log(RollbackVersionsWizardPage.logger, LogLevel.ERROR, e);
            owner.setErrorMessage(ExceptionFormatter.format(e));
        }
    }
}
