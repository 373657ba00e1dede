package com.ralletix.ui;

/**
 * Resize the sash form to fit its panes and lay the panes out again.
 */
class SashResizer implements Runnable {
    /**
     * Prepare for resize.
     * 
     * @param owner the rollback versions wizard page
     * @param perItemWidth width in pixels for each pane
     * @param offset pixels subtracted from the total width
     */
    SashResizer(RollbackVersionsWizardPage owner, int perItemWidth, int offset) {
        this.owner = owner;

        this.perItemWidth = perItemWidth;
        this.offset = offset;
    }

    /** Reference to the rollback versions wizard page. */
    private RollbackVersionsWizardPage owner;

    /** Width given to the sash form for each pane it contains. */
    private final int perItemWidth;

    /** Pixels subtracted from the total width of the sash form. */
    private final int offset;

    @Override
    public void run() {
        try {
            // Guards against re-entry: setSize and layout below fire resize events that would
            // otherwise call resizePanes again.
            owner.resizeDepth++;

            // Resize the overall sash form to be the pane count times the width per pane, less the offset.
            owner.sashForm.setSize(perItemWidth * owner.viewers.size() - offset, owner.sashForm.getSize().y);
            // Weights are reapplied after the size change so the panes keep their relative widths.
            owner.sashForm.setWeights(owner.paneWidths);
            owner.sashForm.layout();
            owner.layoutPanes();
        } finally {
            owner.resizeDepth--;
        }
    }
}
