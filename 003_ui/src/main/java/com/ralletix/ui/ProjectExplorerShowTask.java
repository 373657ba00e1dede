/*
 * Runnable that brings the Project Explorer view forward in the active workbench page, activates
 * it and forces its window's shell to the front. A failure to open the view is logged and shown
 * through the JFace status handler.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.Policy;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

import com.ralletix.core.LogLevel;

class ProjectExplorerShowTask implements Runnable
{
    private ProjectExplorerLiveHelpAction owner;

    ProjectExplorerShowTask(final ProjectExplorerLiveHelpAction owner)
    {
    }

    @Override
    public void run()
    {
        try
        {
            // This touches workbench UI, which is why the live help action runs it with syncExec
            // on the display.
            IWorkbenchPage page = RalletixUi.getActiveWorkbenchPage(); 
            IViewPart view = page.showView("org.eclipse.ui.navigator.ProjectExplorer");
            page.activate(view);
            page.getWorkbenchWindow().getShell().forceActive();
        }
        catch (PartInitException e)
        {
            IStatus status = RalletixUi.log(ProjectExplorerLiveHelpAction.logger, LogLevel.ERROR, e);
            Policy.getStatusHandler().show(status, "Show Project Explorer");
        }
    }
}
