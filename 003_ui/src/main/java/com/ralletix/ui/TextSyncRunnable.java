/*
 * Runs the dialog's text sync on the display thread, where syncComboItems passes it through
 * syncExec.
 */
package com.ralletix.ui;

 class TextSyncRunnable implements Runnable
 {
    /** Owning container. */
    private QuickInsertDialog owner;

    /** Constructor init. */
    TextSyncRunnable(QuickInsertDialog owner)
    {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public void run()
    {
        owner.syncText();
    }
}
