package com.ralletix.ui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Lay out the panes when the control is resized, marking the resize as in progress so that nested resize events are
 * ignored meanwhile.
 */
class ResizeGuardListener extends ControlAdapter {
    /**
     * Provide the owner.
     * 
     * @param owner the rollback version wizard page
     */
    ResizeGuardListener(RollbackVersionsWizardPage owner) {
        super();

        this.owner = owner;
    }

    /** Reference to the rollback version wizard page. */
    private RollbackVersionsWizardPage owner;

    @Override
    public void controlResized(ControlEvent e) {
        try {
            // Raising the depth before layout makes ControlTrackerListener ignore the move and
            // resize events that layoutPanes itself fires; the finally block restores the depth
            // even if layout throws.
            owner.resizeDepth++;

            owner.layoutPanes();
        } finally {
            owner.resizeDepth--;
        }
    }
}
