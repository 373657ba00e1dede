package com.ralletix.ui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Track control moves and resizes so we can resize the panes when the last moved control is resized.
 */
class ControlTrackerListener extends ControlAdapter {
    /**
     * Initialize.
     * 
     * @param owner the rollback versions wizard page
     */
    ControlTrackerListener(RollbackVersionsWizardPage owner) {
        super();

        this.owner = owner;
    }

    /** Reference to the rollback versions wizard page. */
    private RollbackVersionsWizardPage owner;

    @Override
    public void controlMoved(ControlEvent event) {
        // Moves caused by our own layout, while resizeDepth is above zero, must not replace the
        // remembered widget.
        if (owner.resizeDepth == 0) {
            // Remember the last widget we saw move.
            owner.lastWidget = event.widget;
        }
    }

    @Override
    public void controlResized(ControlEvent event) {
        // Only a resize of the last moved widget, outside our own layout, triggers resizePanes;
        // this avoids resizing once per child widget.
        if ((owner.resizeDepth == 0) && (event.widget == owner.lastWidget)) {
            // Resize the panes at this time.
            owner.resizePanes((Composite) event.widget);
        }
    }
}
