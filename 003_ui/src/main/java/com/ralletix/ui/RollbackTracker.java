package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.services.IDisposable;

import com.ralletix.core.Commit;
import com.ralletix.core.CommitLog;
import com.ralletix.core.CommitRecord;
import com.ralletix.core.HistoryListener;

/**
 * Listen for commits to the router and update the tree accordingly.
 */
class RollbackTracker implements HistoryListener, IDisposable {
    /**
     * Create the rollback tracker and prepare to listen for changes.
     * 
     * @param owner the owning wizard page
     * @param file the router being tracked
     * @param modified the history shown in the tree
     * @param rollbackActive the active configuration
     * @param originalProducer the source for history changes
     */
    RollbackTracker(RollbackVersionsWizardPage owner, IFile file, CommitLog modified, Commit rollbackActive,
            CommitLog originalProducer) {
        // Every argument except owner is checked, so the fields below are never null.
        this.owner = owner;

        if (file == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing file");
        }

        this.file = file;

        if (modified == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing modified");
        }

        this.modified = modified;

        if (rollbackActive == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing rollbackActive");
        }

        this.rollbackActive = rollbackActive;

        if (originalProducer == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing original");
        }

        this.original = originalProducer;

        // The tracker listens from construction until dispose; callers must dispose it when they
        // replace it.
        originalProducer.addListener(this);
    }

    /** Reference to the rollback version wizard page. */
    private RollbackVersionsWizardPage owner;

    /** The file being tracked. */
    private final IFile file;

    /** Modified history. */
    private final CommitLog modified;

    /** Active Configuration. */
    private final Commit rollbackActive;

    /** The history producer. */
    private final CommitLog original;

    /**
     * Get the modified history (active configuration + router history).
     * 
     * @return the modified history
     */
    public CommitLog getModified() {
        return this.modified;
    }

    /**
     * Get the original history.
     * 
     * @return the original history
     */
    public CommitLog getOriginal() {
        return this.original;
    }

    /**
     * Someone committed to the router log. Add a copy of the entry to the modified history.
     * 
     * @param entry the entry just added to the router log
     */
    public void onCommitChanged(Commit entry) {
        // A copy of the entry is added, so the modified history does not share Commit objects with
        // the router log.
        getModified().addCommit(new Commit(entry));
    }

    /**
     * Someone reset the router log. Make our tracked history reflect theirs. If there was an existing selection,
     * reapply it with the new tree.
     * 
     * @param entry the restored history
     */
    public void onRouterChanged(CommitRecord entry) {
        // Read before clearing, because the rebuild replaces the commit objects in the tree.
        Commit rollbackTo = owner.selectedRollbacks.get(file);

        // The rebuilt history matches HistoryFetcher's order: the Active configuration entry
        // first, then the restored history.
        getModified().clear();
        getModified().addCommit(rollbackActive);
        // This cast assumes the restored record is a CommitLog; any other CommitRecord throws
        // ClassCastException.
        getModified().addHistory((CommitLog) entry);

        // If a commit was selected, reselect it in the rebuilt tree.
        if (rollbackTo != null) {
            try {
                // An IllegalArgumentException raised in this block is ignored, and the selection
                // is simply not restored.
                Commit found = getModified().findCommit(rollbackTo);
                CommonViewer view = owner.viewers.get(file);
                TreeSelection sel = new TreeSelection(new TreePath(new Object[] { getModified(), found }));

                // syncExec blocks until the viewer selection is set on the UI thread, since this
                // listener may be called from another thread.
                view.getControl().getDisplay().syncExec(new SelectionUpdater(this, view, sel));
            } catch (IllegalArgumentException e) {
                // Do nothing.
            }
        }
    }

    @Override
    public void dispose() {
        if (getOriginal() != null) {
            getOriginal().removeListener(this);
        }
    }
}
