/*
 * Reacts to each change of the combo text by queueing, while a pending caret exists, a later run
 * on the display thread that applies it.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class CaretRestoreListener implements ModifyListener
{
    /** Owning container. */
    QuickInsertDialog owner;

    /** Constructor init. */
    CaretRestoreListener(QuickInsertDialog owner)
    {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public void modifyText(final ModifyEvent event)
    {
        synchronized (owner.caretLock)
        {
            if (owner.pendingCaret != null)
            {
                // asyncExec queues the runnable to run after this event has returned; the runnable
                // checks pendingCaret again under the same lock.
                owner.getShell().getDisplay().asyncExec(
                    new CaretRestoreRunnable(this));
            }
        }
    };
}
