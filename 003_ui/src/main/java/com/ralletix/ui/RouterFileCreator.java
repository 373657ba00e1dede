/*
 * Runs inside the wizard container to create the router and its file for
 * RouterDetailsPage.createRouterFile. That method reads result once run returns, and the page is
 * validated first, so the folder path is non-null here.
 */
package com.ralletix.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.ralletix.core.LogLevel;

/**
 * Class to handle the creation of the new router file when requested from the
 * UI.
 */
class RouterFileCreator implements IRunnableWithProgress
{
    /**
     * Stays null unless createRouter returns normally.
     */
    Router result;

    private RouterDetailsPage page;

    /** Package visibility needed for inner class. */
    RouterFileCreator(RouterDetailsPage page)
    {
        this.page = page;
    }

    /** {@inheritDoc}. */
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException,
        InterruptedException
    {
        boolean commit = false;
        IPath path = page.getFolderPath().append(page.getFileName()).append(
            ".router");
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        try
        {
            result = page.detailsSection.createRouter(file, monitor);
            // Set only after createRouter returns, so any exception leaves it false and triggers
            // cleanup below.
            commit = true;
        }
        catch (InterruptedException e)
        {
            // Rethrown unchanged so the page reports a cancellation, not an error.
            throw e;
        }
        catch (Exception e)
        {
            // Wrapped so the page can unwrap it with getTargetException and show its message.
            throw new InvocationTargetException(e);
        }
        finally
        {
            // On failure or cancellation, the partly created file is deleted. A failed delete is
            // logged and swallowed, so the original exception still propagates.
            if (!commit)
            {
                try
                {
                    file.delete(true, monitor);
                }
                catch (Exception e)
                {
                    // ignore, after logging
                    RalletixUi.log(RouterDetailsPage.logger, LogLevel.ERROR, e);
                }
            }
        }
    }
}
