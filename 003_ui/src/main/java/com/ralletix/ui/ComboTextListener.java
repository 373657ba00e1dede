package com.ralletix.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Listener that can handle list-visibility.
 *
 */
class ComboTextListener implements ModifyListener
{
    /** Owning container. */
    private QuickInsertDialog owner;

    /** Constructor init. */
    ComboTextListener(QuickInsertDialog owner)
    {
        this.owner = owner;
    }


    /** {@inheritDoc} */
    public void modifyText(ModifyEvent ignored)
    {
        // refresh unless the drop-down list is open
        if (!owner.combo.getListVisible())
        {
            owner.refreshProposals();
        }
        else
        {
            // remember that the update was skipped
            owner.skipUpdate = true;
        }
    }
}
