package com.ralletix.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the browse button of {@link RouterDetailsPage}.
 */
class BrowseButtonListener extends SelectionAdapter
{
    private RouterDetailsPage page;

    /** package visibility, necessary for inner class. */
    BrowseButtonListener(RouterDetailsPage page)
    {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // All of the logic lives in the page; this class only forwards the selection event.
        page.browseFolder();
    }
}
