package com.ralletix.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Listener to reset 'selectionActive' flag on page when combo focus is lost.
 *
 */
class PreviousOptionsFocusListener extends FocusAdapter {

    private AbstractPreviousOptionsPage page;

    PreviousOptionsFocusListener(AbstractPreviousOptionsPage page) {
        this.page = page;
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Leaving the combo re-enables selection, even when no item was picked after typing.
        page.selectionActive = true;
    }
}
