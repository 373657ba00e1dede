package com.ralletix.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * A selection provider which returns an empty selection and ignores attempts to set selection.
 */
public class EmptySelectionProvider implements ISelectionProvider {

    /**
     * Listeners are never stored because the selection never changes, so none would ever be
     * notified.
     */
    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        // do nothing
    }

    @Override
    public ISelection getSelection() {
        // Always the shared empty selection, whatever was passed to setSelection.
        return StructuredSelection.EMPTY;
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        // do nothing
    }

    @Override
    public void setSelection(ISelection selection) {
        // do nothing
    }
}
