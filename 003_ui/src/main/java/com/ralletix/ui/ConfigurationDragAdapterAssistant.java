/*
 * Common navigator drag assistant that offers no transfer types of its own and answers every
 * drag-data request with true without putting any data on the event.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.navigator.CommonDragAdapterAssistant;

public class ConfigurationDragAdapterAssistant extends CommonDragAdapterAssistant {

    private static final Transfer[] EMPTY_TRANSFERS = new Transfer[0];

    @Override
    public Transfer[] getSupportedTransferTypes() {
        return EMPTY_TRANSFERS;
    }

    @Override
    public boolean setDragData(final DragSourceEvent anEvent, final IStructuredSelection aSelection) {
        return true;
    }
}
