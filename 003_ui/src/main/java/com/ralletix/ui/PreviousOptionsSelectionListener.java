/*
 * Reacts to a change in the previous-options combo by applying the chosen options to the page and
 * turning selection handling back on.
 */
package com.ralletix.ui;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import com.ralletix.core.CommitOptions;

/**
 * Switch page to a selected options instance.
 *
 */
class PreviousOptionsSelectionListener implements ISelectionChangedListener {
    
    private AbstractPreviousOptionsPage page;
    
    PreviousOptionsSelectionListener(AbstractPreviousOptionsPage page) {
        this.page = page;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        CommitOptions options = (CommitOptions) selection.getFirstElement();
        // An empty selection yields null, for example after clearSelection runs on delete or
        // backspace, so the page falls back to fresh default options.
        if (options == null)
            options = page.createDefaultOptions();
        page.applyOptions(options);
        // The flag is set back to true only after the options are applied.
        page.selectionActive = true;
    }
}
