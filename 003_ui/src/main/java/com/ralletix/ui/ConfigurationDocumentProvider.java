package com.ralletix.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;
import com.ralletix.core.CommitOptions;
import com.ralletix.core.ConfigurationSource;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogContext;
import com.ralletix.core.LogLevel;
import com.ralletix.core.LogUtil;
import com.ralletix.core.MessageException;
import org.slf4j.Logger;

/**
 * Implementation of an AbstractDocumentProvider for the Ralletix source editor.
 *
 */
public abstract class ConfigurationDocumentProvider extends AbstractDocumentProvider {

    /**
     * Create the document for the given element. An empty document is returned
     * when the input is not loaded yet (loading is then started) or the load fails.
     */
    protected IDocument createDocument(final Object element) {
        // Any element that is not an EditInput gets an empty document, never null.
        if (!(element instanceof EditInput)) {
            return new Document();
        }
        final EditInput editInput = (EditInput) element;
        if (!editInput.getStatus().isOK()) {
            return new Document();
        }
        // Loading is only started here; the caller receives an empty document now, and the real
        // document comes from a later call once the input is loaded.
        if (!editInput.isLoaded()) {
            editInput.load(this);
            return new Document();
        }
        try {
            final ConfigurationDocument document = loadDocument(editInput, true, null);
            if (document != null) {
                editInput.setDocument(document);
                return document;
            }
        }
        catch (final Exception e) {
            // A load failure is recorded in the input's status rather than thrown, which
            // getStatus() later reports for this element.
            final LogContext context = new LogContext(getClass(), MarkerUtil.fileMarker(editInput.getRouterFile()));
            editInput.setStatus(RalletixUi.log(context, LogLevel.ERROR, e));
        }
        return new Document();
    }

    /**
     * Load a document using the given input.
     *
     * @param editInput   The editor input
     * @param updateView  A flag to indicate whether or not to update the view
     * @param monitor     The progress monitor (can be null)
     * @return The loaded document
     */
    protected abstract ConfigurationDocument loadDocument(EditInput editInput, boolean updateView, IProgressMonitor monitor);

    /**
     * Get the {@link ConfigurationDocument} for the {@link EditInput}. When the input
     * has a session, the open document of this provider is returned; otherwise the
     * input is loaded, a document is loaded from it and the input is closed again.
     *
     * @param editInput   The editor input
     * @param monitor     The progress monitor
     * @return The {@link ConfigurationDocument} used by this provider
     * @throws WorkbenchException if the document could not be loaded
     */
    public ConfigurationDocument getConfigurationDocument(final EditInput editInput, final IProgressMonitor monitor) throws WorkbenchException {
        if (editInput == null) {
            throw new NullPointerException(getClass().getSimpleName() + ".getConfigurationDocument(): missing editInput");
        }
        // With a session the document open in this provider is used; a loaded input open in no
        // editor of this provider (e.g. a compare side) gets a document made from its session.
        if (editInput.getSession() != null) {
            // The monitor is used without a null check on this path, so callers with a session
            // must pass a monitor.
            monitor.subTask(String.format(Messages.ConfigurationDocumentProvider_FetchDocumentType, editInput.getConfigurationType().getDisplayName()));
            final ConfigurationDocument result = (ConfigurationDocument) getDocument(editInput);
            return result != null ? result : loadDocument(editInput, true, null);
        }
        try {
            // Without a session the input is loaded only for this call, then closed and its
            // session cleared, leaving it as it was before.
            editInput.loadSynchronously(monitor);
            final ConfigurationDocument result = loadDocument(editInput, true, null);
            closeEditInput(editInput);
            editInput.setSession((ConfigurationSource) null);
            return result;
        }
        catch (final Exception e) {
            // Every failure, including runtime ones, is wrapped in a WorkbenchException.
            throw new WorkbenchException(ExceptionFormatter.format(e), e);
        }
    }

    /**
     * Create a marker annotation model for the file of the input, if any.
     */
    protected IAnnotationModel createAnnotationModel(final Object element) {
        if (element instanceof EditInput) {
            final IFile file = ((EditInput) element).getRouterFile();
            if (file != null) {
                return new ConfigurationMarkerAnnotationModel(file);
            }
        }
        return null;
    }

    /**
     * An element is read only when it is not modifiable.
     */
    public boolean isReadOnly(final Object element) {
        return isModifiable(element) ? false : true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isModifiable(final Object element) {
        if (element instanceof EditInput) {
            return ((EditInput) element).isValid();
        }
        else {
            return super.isModifiable(element);
        }
    }

    /**
     * Save the document through its {@link EditInput}.
     */
    protected void doSaveDocument(final IProgressMonitor monitor, final Object element, final IDocument document, final boolean overwrite) throws CoreException {
        if (element instanceof EditInput) {
            EditInput editInput = (EditInput) element;
            try {
                // The document is cast unchecked; anything other than a ConfigurationDocument
                // fails with a ClassCastException.
                editInput.saveDocument((ConfigurationDocument) document, monitor, true);
                editInput.indexConfiguration(document.get());
            }
            catch (final MessageException failure) {
                IStatus status = new Status(IStatus.ERROR, "com.ralletix.ui", failure.getShortMessage(), failure);
                throw new CoreException(status);
            }
        }
        else {
            throw new IllegalStateException("The save should be performed by the SaveRoutersWizard from ConfigurationEditor.performSave()");
        }
    }

    /**
     * No operation runner is provided.
     */
    protected IRunnableContext getOperationRunner(final IProgressMonitor monitor) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IStatus getStatus(final Object element) {
        // Only a non-null, non-OK input status overrides the default status.
        if (element instanceof EditInput && (((EditInput) element).getStatus()) != null && !((EditInput) element).getStatus().isOK()) {
            final LogContext context = new LogContext(getClass(), MarkerUtil.fileMarker(((EditInput) element).getRouterFile()));
            ((Logger) context).debug("Status = {}", ((EditInput) element).getStatus());
            return ((EditInput) element).getStatus();
        }
        return super.getStatus(element);
    }

    /**
     * Mark the {@link EditInput} as saved.
     *
     * @param editInput the editor input
     * @param commitOptions The commit options
     */
    public void markSaved(EditInput editInput, CommitOptions commitOptions) {
        final ElementInfo elementInfo = getElementInfo(editInput);
        if (elementInfo == null) {
            return;
        }
        // Clearing fCanBeSaved and re-adding the unchanged-element listeners puts the element back
        // into the clean state before the dirty-state event fires.
        elementInfo.fCanBeSaved = false;

        addUnchangedElementListeners((Object) editInput, elementInfo);
        fireElementDirtyStateChanged(editInput, false);
    }

    /**
     * Notify the provider that this connection has been moved in the workbench.
     *
     * This will provide a no-op "moved" event to the elements info.
     */
    final void notifyMoved(EditInput editInput) {
        // The element is reported as moved to itself, so listeners are notified without any change
        // of location.
        fireElementMoved(editInput, editInput);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void disposeElementInfo(final Object element, final ElementInfo info) {
        if (element instanceof EditInput) {
            final EditInput editInput = (EditInput) element;
            // The dirty flag is cleared before the input is closed so listeners never see a
            // disposed element as dirty.
            fireElementDirtyStateChanged(element, false);
            // Cleanup only runs when close() reports the input was actually closed.
            if (closeEditInput(editInput)) {
                final IFile file = editInput.getRouterFile();
                if (file != null) {
                    SaveRunnable saveRunnable = new SaveRunnable(this, file, editInput);
                    try {
                        // The reload runs as a workspace operation scheduled on the file, with
                        // IResource.FORCE, so the file is not changed by others while it runs.
                        file.getWorkspace().run(saveRunnable, file, IResource.FORCE, null);
                        editInput.setDocumentFlag(false);
                    }
                    catch (final Exception e) {
                        final LogContext context = new LogContext(getClass(), MarkerUtil.fileMarker(file));
                        RalletixUi.log(context, LogLevel.ERROR, e);
                        try {
                            // When the reload fails the input's document is dropped instead of
                            // keeping a stale one.
                            editInput.setDocument(null);
                        }
                        catch (final CoreException e2) {
                            LogUtil.logError(context, e2);
                        }
                    }
                }
                else {
                    try {
                        editInput.setDocument(null);
                    }
                    catch (final CoreException e) {
                        final LogContext context = new LogContext(getClass(), MarkerUtil.fileMarker(file));
                        LogUtil.logError(context, e);
                    }
                }
            }
        }
        // The superclass disposal always runs, whatever happened to the input above.
        super.disposeElementInfo(element, info);
    }

    /**
     * Close the {@link EditInput}.
     *
     * @param editInput   The editor input
     * @return True if the {@link EditInput} is closed, and false otherwise
     */
    protected boolean closeEditInput(final EditInput editInput) {
        return editInput.close();
    }

}
