/*
 * Deferred task queued by TextSelectionHandler.focusGained that selects all text in the focused
 * field. If a mouse press has already cleared activeText in between, it does nothing and mouseUp
 * decides instead.
 */
package com.ralletix.ui;

/**
 * The Class SelectAllRunnable.
 */
final class SelectAllRunnable implements Runnable {
    private TextSelectionHandler owner;

    // ~ Constructors
    // ------------------------------------------------------------------------------------------------------------------

    /**
     * Instantiates a new select all runnable.
     */
    SelectAllRunnable( final TextSelectionHandler owner1 ) {
        owner = owner1;
    }

    // ~ Methods
    // ----------------------------------------------------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        if ( owner.activeText != null ) {
            owner.activeText.selectAll();
            // Clearing both fields makes the task act once and stops a pending mouseUp from
            // reselecting.
            owner.activeText = null;
            owner.pendingText = null;
        }
    }
}
