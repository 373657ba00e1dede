/*
 * Revalidates the folder and file fields of RouterDetailsPage after each edit, as one listener
 * shared by both fields. It stops at the first failing check and runs the full page validation
 * only when no message is left.
 */
package com.ralletix.ui;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Listens for modification of {@link RouterDetailsPage#folderText} and
 * {@link RouterDetailsPage#fileText}.
 */
class FolderModifyListener implements ModifyListener
{
    private RouterDetailsPage page;

    /** package visibility, required for inner class. */
    FolderModifyListener(RouterDetailsPage page)
    {
        this.page = page;
    }

    @Override
    public void modifyText(ModifyEvent e)
    {
        // Set while setConfirmMode blanks the file field, so that change triggers no validation.
        if (page.updatingFileName)
        {
            return;
        }
        page.setErrorMessage(null);
        page.setMessage(null);
        if (!page.validateFolder())
        {
            return;
        }
        if (!page.validateFileName())
        {
            return;
        }
        // validateFileName can succeed yet leave an extension warning; validatePage clears
        // messages first, so calling it would erase that warning.
        if (page.getMessageType() == IMessageProvider.NONE)
        {
            page.validatePage(false);
        }
    }
}
