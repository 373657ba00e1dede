package com.ralletix.ui;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.dialogs.ISelectionValidator;

/**
 * Implementation of an {@link ISelectionValidator} that checks that proposed
 * folders do not have {@code .router} references.
 * 
 * @see RouterDetailsPage#browseFolder()
 */
class FolderSelectionValidator implements ISelectionValidator
{
    private RouterDetailsPage page;

    /** package visibility, requested for inner classes. */
    FolderSelectionValidator(RouterDetailsPage page)
    {
        this.page = page;
    }

    @Override
    public String isValid(Object selection)
    {
        // Any selection that is not an IPath, including null, is rejected with a message.
        if (selection instanceof IPath)
        {
            IPath path = (IPath) selection;
            // Null means valid; otherwise the dialog shows the returned text as the error.
            return RouterDetailsPage.checkFolderSegments(path);
        }
        return "Path not selected";
    }
}
