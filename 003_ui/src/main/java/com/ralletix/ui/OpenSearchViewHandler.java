/*
 * Command handler that opens the single search dialog on the configuration search page in the
 * active workbench window. It does nothing when no window is active.
 */
package com.ralletix.ui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens the search dialog on the configuration search page
 */
public class OpenSearchViewHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) {
        IWorkbenchWindow activeWorkbenchWindow = RalletixUi.getActiveWorkbenchWindow();
        if (activeWorkbenchWindow != null)
            SingleSearchDialog.showDialog(activeWorkbenchWindow, ConfigurationSearchPage.PAGE_ID);
        return null;
    }
}
