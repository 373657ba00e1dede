package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import com.ralletix.core.MessageException;

/**
 * Utility class used to reload the document for the provider method
 * {@link ConfigurationDocumentProvider#disposeElementInfo(Object, ElementInfo)}.
 *
 */
class SaveRunnable implements IWorkspaceRunnable {

    /** The provider used when this is created. */
    private ConfigurationDocumentProvider provider;

    /** The IFile being saved. */
    private final IFile file;

    /** The {@link EditInput} containing the file. */
    private final EditInput editInput;

    /**
     * Create an instance of this class.
     *
     * @param provider    The ConfigurationDocumentProvider associated with this
     * @param file        The file to be saved
     * @param editInput   The editor input
     */
    SaveRunnable(final ConfigurationDocumentProvider provider, final IFile file, final EditInput editInput) {
        this.provider = provider;
        this.file = file;
        this.editInput = editInput;
    }

    /**
     * Load the document into the input if the file exists.
     */
    public void run(final IProgressMonitor monitor) throws CoreException {
        // A deleted or missing file is skipped quietly, leaving the document and document flag
        // untouched.
        if (!file.exists()) {
            return;
        }
        try {
            // The view is not updated because this runs while the element info is being disposed.
            final ConfigurationDocument document = provider.loadDocument(editInput, false, monitor);
            if (document != null) {
                editInput.setDocument(document);
            }
            // The flag is set even when no document was returned, so it records that a load was
            // attempted.
            editInput.setDocumentFlag(true);
        }
        catch (final MessageException failure) {
            // Load failures are turned into a CoreException so the workspace run reports them to
            // disposeElementInfo.
            IStatus status = new Status(IStatus.ERROR, "com.ralletix.ui", failure.getShortMessage(), failure);
            throw new CoreException(status);
        }
    }
}
