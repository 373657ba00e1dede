package com.ralletix.ui;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;

/**
 * Verifier for prefix matches.
 *
 */
 class PrefixVerifyListener implements VerifyListener
 {
    /** Owning container. */
    private QuickInsertDialog owner;

    /** Constructor init. */
    PrefixVerifyListener(QuickInsertDialog owner)
    {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public void verifyText(VerifyEvent event)
    {
        String oldText = owner.getComboControl().getText();

        // get the old text up to the starting offset,
        // insert the new text (if typed),
        // then get the old text from the ending offset to the end
        String newText = oldText.substring(0, event.start);
        newText += event.text;
        newText += oldText.substring(event.end);

        // if this is a valid prefix
        for (String itemValue : owner.getComboControl().getItems())
        {
            // Only the first item that has the new text as a prefix is needed; the caret goes to
            // the end of the inserted text.
            if (itemValue.startsWith(newText))
            {
                int pos = event.start + event.text.length();
                Point point = new Point(pos, pos);
                synchronized (owner.caretLock)
                {
                    owner.pendingCaret = point;
                }
                break;
            }
        }
    }
 }
