package com.ralletix.ui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.CommandEntry;
import com.ralletix.core.Commit;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ConfigurationSource;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.MessageException;
import com.ralletix.core.ProgressMonitorProvider;
import com.ralletix.core.RalletixConfigurationType;
import com.ralletix.core.RouterRegistry;
import com.ralletix.core.ScriptLine;
import com.ralletix.core.SearchIndexer;

/**
 * The editor input of a router configuration: the router (if any) and the workspace file it is
 * kept in, the configuration session read for it, and the document opened on it. Device editors
 * ({@link EditRouter}) create the inputs; everything that depends on the device is left to them.
 * <p>
 * The first input created for a router file is shared: {@link #findEditInput(IFile)} returns it
 * until it is released, after which the next input created for the file, or opened on a document
 * (the editor closes its input when it sets it again), takes its place.
 * <p>
 * Listeners are told of the properties <code>currentDocument</code> (the document opened on the
 * input), <code>originalDocument</code> (the document as loaded from the file, set again after the
 * editor closed) and whatever the device editors fire, such as <code>imageDescriptor</code>.
 */
public abstract class EditInput extends PlatformObject implements IEditorInput {

	/** Property fired when the document opened on the input changes. */
	public static final String CURRENT_DOCUMENT = "currentDocument"; //$NON-NLS-1$

	/** Property fired when the document loaded from the file changes. */
	public static final String ORIGINAL_DOCUMENT = "originalDocument"; //$NON-NLS-1$

	private static final Logger logger = LoggerFactory.getLogger(EditInput.class);

	/** The shared inputs by router file. */
	private static final Map<IFile, EditInput> sharedInputs = new HashMap<IFile, EditInput>();

	/** Switched on while contributions that may use the edit inputs are filled. */
	private static volatile boolean available = false;

	/**
	 * PropertyChangeSupport skips a change whose old and new values are equal and not null, so
	 * setting the same document or flag again notifies nobody.
	 */
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private final Router router;
	private final IFile routerFile;
	private final IPath filePath;
	/**
	 * This lock guards loadJob and is the monitor that waitUntilOpened waits on.
	 */
	private final Object loadLock = new Object();
	/**
	 * An input starts as OK; only a failed load or setStatus changes the status.
	 */
	private IStatus status = Status.OK_STATUS;
	private ConfigurationSource session;
	private ConfigurationDocument document;
	private boolean documentFlag = false;
	private ProgressMonitorProvider progressSource;
	/** The running load, or null when none runs. */
	private Job loadJob;

	/**
	 * An input on a router, kept in the router's file.
	 *
	 * @param router the router, or null for an input without one
	 * @param routerFile the workspace file of the configuration, or null
	 */
	protected EditInput(Router router, IFile routerFile) {
		this(router, routerFile, null);
	}

	/**
	 * An input on a file given by its location, for files that are not router files.
	 *
	 * @param router the router, or null for an input without one
	 * @param routerFile the workspace file of the configuration, or null
	 * @param filePath the location of the file, or null when the input is not opened on a path
	 */
	protected EditInput(Router router, IFile routerFile, IPath filePath) {
		this.router = router;
		this.routerFile = routerFile;
		this.filePath = filePath;
		// containsKey and put run under one lock, so two inputs created at once for a file cannot
		// both become shared.
		if (routerFile != null) {
			synchronized (sharedInputs) {
				if (!sharedInputs.containsKey(routerFile)) {
					sharedInputs.put(routerFile, this);
				}
			}
		}
	}

	/**
	 * @param file a router file
	 * @return the shared input of the file, or null when none is
	 */
	public static EditInput findEditInput(IFile file) {
		synchronized (sharedInputs) {
			return sharedInputs.get(file);
		}
	}

	/**
	 * Releases the shared input of the file, e.g. before the file is deleted.
	 *
	 * @param file a router file
	 */
	public static void releaseForFile(IFile file) {
		synchronized (sharedInputs) {
			sharedInputs.remove(file);
		}
	}

	/**
	 * Releases the input if it is the shared one of its file, so the next input created for the
	 * file is shared instead.
	 *
	 * @param input the input to release
	 */
	public static void releaseEditInput(EditInput input) {
		synchronized (sharedInputs) {
			// The entry is removed only when this very input is registered, so releasing an
			// unshared input leaves the file's shared one in place; an input without a router file
			// does nothing.
			if (input.getRouterFile() != null && sharedInputs.get(input.getRouterFile()) == input) {
				sharedInputs.remove(input.getRouterFile());
			}
		}
	}

	/**
	 * Switches the flag on while contributions that use edit inputs are filled.
	 *
	 * @param isAvailable the flag
	 */
	public static void setAvailable(boolean isAvailable) {
		// The flag is volatile, so a change made on one thread is seen by readers on others.
		available = isAvailable;
	}

	/**
	 * @return true while contributions that use edit inputs are filled
	 */
	protected static boolean isAvailable() {
		return available;
	}

	/**
	 * Adapts to its router file as {@link IResource}, which the bookmark and marker actions take.
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// An input without a router file adapts to IResource as null.
		return adapter == IResource.class ? adapter.cast(getRouterFile()) : super.getAdapter(adapter);
	}

	/**
	 * @return the router, or null when the input has none
	 */
	public Router getRouter() {
		return router;
	}

	/**
	 * @return true when the input belongs to a router
	 */
	public boolean hasRouter() {
		return router != null;
	}

	/**
	 * @return the workspace file of the configuration, or null
	 */
	public IFile getRouterFile() {
		return routerFile;
	}

	/**
	 * @return true when the input shows a commit of the history
	 */
	public boolean hasCommit() {
		return getCommit() != null;
	}

	/**
	 * @return true when the input was opened on a file location rather than on a router
	 */
	public boolean hasFilePath() {
		return filePath != null;
	}

	/**
	 * @param file a workspace file
	 * @return true when the input is the configuration of that file
	 */
	public boolean matchesFile(IFile file) {
		return file != null && file.equals(getRouterFile());
	}

	/**
	 * Two inputs are the same when they are one object or edit the same router file, both its
	 * current configuration or both the same commit of it.
	 *
	 * @param other another input
	 * @return true when an editor of the other input may be reused for this one
	 */
	public boolean isSameAs(EditInput other) {
		if (other == this) {
			return true;
		}
		// Without a router file only identity matches. For the same file, an input on the current
		// configuration matches only another on it; an input on a commit defers to
		// Commit.isSameAs.
		return other != null && getRouterFile() != null && getRouterFile().equals(other.getRouterFile())
				&& (getCommit() == null ? other.getCommit() == null : getCommit().isSameAs(other.getCommit()));
	}

	/**
	 * @return true while the input has no failure recorded and is no commit of the history (a
	 *         committed version is read only)
	 */
	public boolean isValid() {
		// A commit of the history is never valid, even with OK status.
		return getStatus().isOK() && !hasCommit();
	}

	/**
	 * @return the status of the input: OK, or the failure of its last load
	 */
	public IStatus getStatus() {
		return status;
	}

	/**
	 * @param status the status of the input; null resets it to OK
	 */
	public void setStatus(IStatus status) {
		// Null becomes OK, so getStatus never returns null.
		this.status = status == null ? Status.OK_STATUS : status;
	}

	/**
	 * @return the configuration session read for the input, or null when it is not loaded
	 */
	public ConfigurationSource getSession() {
		return session;
	}

	/**
	 * @param session the configuration session; null when the input is closed. The text of a
	 *            session read for a router file is indexed for the configuration search.
	 */
	public void setSession(ConfigurationSource session) {
		this.session = session;
		if (session != null) {
			// Every non-null session is indexed; clearing the session on close indexes nothing.
			indexConfiguration(session.getText());
		}
	}

	/**
	 * Indexes a configuration text of the input, as loaded or saved, under its router file for the
	 * configuration search; an input without a router file is not indexed. While the core's startup
	 * has not opened the search index, the text is not indexed and the input works on.
	 *
	 * @param text the configuration text
	 */
	void indexConfiguration(String text) {
		if (routerFile != null) {
			try {
				new SearchIndexer().index(ResourceUtil.toRelativeFile(routerFile), RouterFileUtils.getFileDisplayName(routerFile),
					text, null);
			}
			catch (IllegalStateException | IOException | CoreException e) {
				// Index failures are logged at info level and swallowed, so loading and saving go
				// on without search.
				logger.info("Configuration of {} not indexed: {}", routerFile.getFullPath(), e.getMessage()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return true when the session of the input was read
	 */
	public boolean isLoaded() {
		return getSession() != null;
	}

	/**
	 * @return true while a load started by {@link #load(ConfigurationDocumentProvider)} runs
	 */
	public boolean isOpenInProgress() {
		synchronized (loadLock) {
			return loadJob != null;
		}
	}

	/**
	 * Starts reading the session in the background. When it is read, the provider is told the
	 * input moved, so it builds the document again; a failure is kept as the status of the input.
	 *
	 * @param provider the document provider waiting for the input
	 */
	public void load(final ConfigurationDocumentProvider provider) {
		synchronized (loadLock) {
			// A call while a load runs is ignored, its provider included; only the provider of the
			// running load is told when the load ends.
			if (loadJob != null) {
				return;
			}
			loadJob = new Job(String.format("Loading %s", getName())) { //$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						loadSynchronously(monitor);
					}
					catch (Exception e) {
						// A failure becomes the input's status; the job itself always returns OK,
						// so the failure is reported only through the status.
						setStatus(new Status(IStatus.ERROR, "com.ralletix.ui", ExceptionFormatter.format(e), e)); //$NON-NLS-1$
					}
					finally {
						synchronized (loadLock) {
							// loadJob is cleared and the waiters are woken before the provider is
							// told, so isOpenInProgress is already false while the provider
							// rebuilds the document.
							loadJob = null;
							loadLock.notifyAll();
						}
					}
					// The provider is called outside the lock, and after a failure too, so it sees
					// the error status.
					provider.notifyMoved(EditInput.this);
					return Status.OK_STATUS;
				}
			};
			// The job is scheduled while the lock is held, so its finally block cannot clear
			// loadJob before load returns.
			loadJob.schedule();
		}
	}

	/**
	 * Blocks until a load started by {@link #load(ConfigurationDocumentProvider)} has finished.
	 *
	 * @param monitor cancels the wait, may be null
	 */
	public void waitUntilOpened(IProgressMonitor monitor) {
		synchronized (loadLock) {
			// The wait returns at once when no load runs. The 100 ms timed wait lets a cancelled
			// monitor end the wait within about that time even without a notify; the load itself
			// goes on.
			while (loadJob != null && (monitor == null || !monitor.isCanceled())) {
				try {
					loadLock.wait(100);
				}
				catch (InterruptedException e) {
					// This keeps the interrupt flag set for the caller and stops waiting.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * @param progressSource gives the monitor that loads report to, or null
	 */
	public void setProgressSource(ProgressMonitorProvider progressSource) {
		this.progressSource = progressSource;
	}

	/**
	 * @return gives the monitor that loads report to, or null
	 */
	protected ProgressMonitorProvider getProgressSource() {
		return progressSource;
	}

	/**
	 * @return the document opened on the input, or null
	 */
	public ConfigurationDocument getDocument() {
		return document;
	}

	/**
	 * Sets the document opened on the input and tells the listeners; an input opened on a document
	 * is its file's shared one when none is.
	 *
	 * @param document the document, or null when it is dropped
	 * @throws CoreException if a device editor cannot take the document
	 */
	public void setDocument(ConfigurationDocument document) throws CoreException {
		// The old value is taken first so listeners get both documents.
		final ConfigurationDocument old = this.document;
		this.document = document;
		if (document != null && routerFile != null) {
			synchronized (sharedInputs) {
				// putIfAbsent never replaces the registered input, and setting a null document
				// never removes it.
				sharedInputs.putIfAbsent(routerFile, this);
			}
		}
		// The event is fired after the shared registration, so a listener looking up the file
		// finds the registration already made.
		listeners.firePropertyChange(CURRENT_DOCUMENT, old, document);
	}

	/**
	 * @return true when a document is opened on the input
	 */
	public boolean hasOpenDocument() {
		return document != null;
	}

	/**
	 * @return the model of the opened document, or null when none is opened
	 */
	public ConfigurationModel getDocumentModel() {
		// The field is read once, so the null check and the call use the same document.
		final ConfigurationDocument current = document;
		return current == null ? null : current.getDocumentModel();
	}

	/**
	 * Records whether the document was loaded from the file again after the editor closed, and
	 * tells the listeners of the original document.
	 *
	 * @param documentFlag true when it was
	 */
	public void setDocumentFlag(boolean documentFlag) {
		final boolean old = this.documentFlag;
		this.documentFlag = documentFlag;
		// Listeners get the property ORIGINAL_DOCUMENT with the old and new flag, not documents.
		listeners.firePropertyChange(ORIGINAL_DOCUMENT, old, documentFlag);
	}

	/**
	 * @return true when the document was loaded from the file again after the editor closed
	 */
	public boolean isDocumentFlag() {
		return documentFlag;
	}

	/**
	 * @param listener told of the property changes of the input
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * @param listener no longer told of the property changes of the input
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Tells the listeners that a property of the input changed.
	 *
	 * @param property the property name
	 * @param oldValue the old value
	 * @param newValue the new value
	 */
	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		listeners.firePropertyChange(property, oldValue, newValue);
	}

	/**
	 * Reads the session of the input and sets it.
	 *
	 * @param monitor the progress monitor, may be null
	 * @throws CoreException if the configuration cannot be read
	 */
	public abstract void loadSynchronously(IProgressMonitor monitor) throws CoreException;

	/**
	 * An input on another text of the same configuration, e.g. the text on the device.
	 *
	 * @param text the text
	 * @return the new input
	 */
	public abstract EditInput load(String text);

	/**
	 * Closes the input after its editor closed.
	 *
	 * @return true when the input was closed, false when it stays open
	 */
	public abstract boolean close();

	/**
	 * Saves the document to the configuration file.
	 *
	 * @param document the document to save
	 * @param monitor the progress monitor
	 * @param overwrite true to overwrite a file changed outside
	 * @throws MessageException if the document cannot be saved
	 */
	public abstract void saveDocument(ConfigurationDocument document, IProgressMonitor monitor, boolean overwrite) throws MessageException;

	/**
	 * @param document the edited document
	 * @return the lines of the script that saves the changes of the document to the device
	 */
	public abstract ScriptLine[] getChanges(ConfigurationDocument document);

	/**
	 * @param left the left side
	 * @param right the right side
	 * @return the compare input of the two sides
	 */
	public abstract RalletixCompareInput diff(CompareSide left, CompareSide right);

	/**
	 * @return the configuration editor to nest in the router editor
	 * @throws PartInitException if the editor cannot be created
	 */
	public abstract ConfigurationEditor createEditor() throws PartInitException;

	/**
	 * @param registry the router registry to resolve the configuration with
	 * @return a copy of the input that uses the registry
	 */
	public abstract EditInput copyWithRegistry(RouterRegistry registry);

	/**
	 * @param command a command as the user entered it
	 * @return the supported command it stands for
	 */
	public abstract CommandEntry resolveConfig(String command);

	/**
	 * Removes a problem marker from the opened document.
	 *
	 * @param location the configuration location of the marker, or null
	 * @param messageId the message id of the marker, or -1
	 */
	public abstract void deleteMarker(String location, int messageId);

	/**
	 * @return the type of the configuration
	 */
	public abstract RalletixConfigurationType getConfigurationType();

	/**
	 * @return the device type that finds the device editor of the input
	 */
	public abstract String getDeviceType();

	/**
	 * @return the type path of the input, by which the device editor is found
	 */
	public abstract String getPath();

	/**
	 * @return the file extension of the configuration content
	 */
	public abstract String getContentType();

	/**
	 * @return the name of the configuration
	 */
	public abstract String getConfigName();

	/**
	 * @return true when the input edits a local copy that has a previous state to compare with
	 */
	public abstract boolean isLocal();

	/**
	 * @return the commit of the history the input shows, or null when it shows the current
	 *         configuration
	 */
	public abstract Commit getCommit();
}
