/*
 * When the combo gains focus, applies any pending caret selection and clears it under the caret
 * lock that the modify path also uses, so only one of them applies a given caret.
 */
package com.ralletix.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus listener for setting the caret.
 *
 */
 class SelectionRestoreFocusListener extends FocusAdapter
 {
    /** Owning container. */
    private QuickInsertDialog owner;

    /** Constructor init. */
    SelectionRestoreFocusListener(QuickInsertDialog owner)
    {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public void focusGained(FocusEvent e)
    {
        synchronized (owner.caretLock)
        {
            if (owner.pendingCaret != null)
            {
                owner.getComboControl().setSelection(owner.pendingCaret);
                owner.pendingCaret = null;
            }
        }
    }
}
