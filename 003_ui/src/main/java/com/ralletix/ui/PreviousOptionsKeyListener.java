package com.ralletix.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Listener to catch delete and backspace key events in a combo drop down.
 *
 */
class PreviousOptionsKeyListener extends KeyAdapter {

    private AbstractPreviousOptionsPage page;

    PreviousOptionsKeyListener(AbstractPreviousOptionsPage page) {
        this.page = page;
    }


    @Override
    public void keyPressed(KeyEvent e) {
        // Any key suspends selection-driven changes, so stepping through entries with the keyboard
        // does not apply each one.
        page.selectionActive = false;
        // The delete binding or backspace only empties the combo; the current options stay as they
        // are.
        if (KeyBindingUtil.matchesAny(page.deleteKeys, e) || (e.keyCode == SWT.BS))
            page.clearSelection();
    }
}
