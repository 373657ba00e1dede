package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Records on the dialog whether the pin button's selection differs from the
 * current pin state whenever the pin button is toggled.
 */
class PinSelectionListener extends SelectionAdapter
{
    private PinCommandDialog dialog;

    /**
     * Instantiates a new pin selection listener.
     * 
     * @param dialog the dialog
     */
    PinSelectionListener(PinCommandDialog dialog)
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Same rule as updatePinChanged: records a user change whenever the checkbox differs from
        // the stored state.
        dialog.pinChanged = dialog.pinButton.getSelection() ^ dialog.isPinned();
    }
}
