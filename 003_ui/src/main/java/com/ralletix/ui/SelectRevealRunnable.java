package com.ralletix.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Selects and reveals the selection in the target.
 */
class SelectRevealRunnable implements Runnable {
    // ~ Instance fields
    // ------------------------------------------------------------------------------------------------------------------

    private final ISetSelectionTarget target;
    private final ISelection          selection;

    /**
     * Instantiates a new select reveal runnable.
     *
     * @param target1    the target
     * @param selection1 the selection
     */
    SelectRevealRunnable( final ISetSelectionTarget target1, final ISelection selection1 ) {
        this.target    = target1;
        this.selection = selection1;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Runs on the display thread, queued from revealSelectionInViews.
        target.selectReveal( selection );
    }
}
