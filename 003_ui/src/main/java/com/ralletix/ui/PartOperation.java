package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.ConfigurationException;
import com.ralletix.core.ConfigurationModel;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.InsertResult;
import com.ralletix.core.MessageInfo;
import com.ralletix.core.Severity;
import com.ralletix.core.TextEdit;

/**
 * An edit of configuration parts started outside the editor (drag and drop, paste, delete): it
 * opens (or finds) the editor of the target part and runs itself there as an
 * {@link EditorOperation}. Also reports the outcome of such edits on the status line.
 */
public abstract class PartOperation implements EditorOperation {

	private static final String PLUGIN_ID = "com.ralletix.ui"; //$NON-NLS-1$

	private final CommitAwarePart target;

	/**
	 * @param target the part whose editor makes the edit
	 */
	protected PartOperation(CommitAwarePart target) {
		if (target == null) {
			throw new NullPointerException(getClass().getSimpleName() + ": missing target"); //$NON-NLS-1$
		}
		this.target = target;
	}

	/**
	 * @return the part whose editor makes the edit
	 */
	protected CommitAwarePart getTarget() {
		return target;
	}

	/**
	 * Opens (or finds) the editor of the target and runs the edit there; when the editor has not
	 * loaded its document yet, the edit runs once it has.
	 *
	 * @return OK, or the failure of the edit
	 */
	public IStatus execute() {
		try {
			// Any failure while opening the editor or running the edit is caught below.
			final RalletixEditor editor = EditRouterProxy.openEditorFor(target, null,
					RalletixUi.getActiveWorkbenchPage(), null);
			editor.runOperation(this, null);
			return Status.OK_STATUS;
		}
		catch (Exception e) {
			// Every failure, runtime ones included, comes back as an ERROR status with its cause
			// kept. Nothing is thrown to the caller.
			return new Status(IStatus.ERROR, PLUGIN_ID, ExceptionFormatter.format(e), e);
		}
	}

	/**
	 * Makes the edit on a document without keeping the viewer's top element.
	 *
	 * @param document the document of the editor
	 * @param editor the editor
	 * @param monitor the progress monitor, may be null
	 * @return what to select after the edit, or null
	 */
	public ConfigurationAction execute(ConfigurationDocument document, RalletixEditor editor, IProgressMonitor monitor) {
		// A null top reference means the viewer's top element is not restored.
		return execute(document, editor, monitor, null);
	}

	@Override
	public ConfigurationAction execute(ConfigurationDocument document, RalletixEditor editor,
			IProgressMonitor monitor, InsertResult<ConfigElement> topReference) {
		try {
			// The monitor and the top reference are not used by part edits.
			return edit(document, document.getDocumentModel());
		}
		catch (ConfigurationException e) {
			// Checked failures are rethrown unchecked, keeping the cause and its formatted
			// message, so the editor running the operation sees them.
			throw new IllegalStateException(ExceptionFormatter.format(e), e);
		}
		catch (BadLocationException e) {
			throw new IllegalStateException(ExceptionFormatter.format(e), e);
		}
	}

	/**
	 * The edits of parts do not ask the user.
	 */
	@Override
	public boolean needsConfirmation() {
		return false;
	}

	/**
	 * Makes the edit.
	 *
	 * @param document the document edited
	 * @param model the model of the document
	 * @return what to select after the edit, or null
	 * @throws ConfigurationException when the model cannot take the edit
	 * @throws BadLocationException when the document does not match its model
	 */
	protected abstract ConfigurationAction edit(ConfigurationDocument document, ConfigurationModel model)
			throws ConfigurationException, BadLocationException;

	/**
	 * Applies text edits of the model to the document.
	 *
	 * @param document the document
	 * @param edits the edits, in the text as it was
	 * @throws BadLocationException when an edit lies outside the document
	 */
	protected static void apply(ConfigurationDocument document, List<TextEdit> edits) throws BadLocationException {
		// All edits go in one call because their offsets refer to the text before any edit.
		// Applying them one by one would shift the later ones.
		document.applyEdits(edits.toArray(new TextEdit[edits.size()]));
	}

	/**
	 * @param result a validation result of a drop or paste
	 * @return the status of the same severity and message
	 */
	public static IStatus statusFromResult(MessageInfo result) {
		// Only the short message is carried over, and no exception is attached.
		return new Status(Severities.toStatusSeverity(result.getSeverity()), PLUGIN_ID, result.getShortMessage());
	}

	/**
	 * Shows the status on the status line of the active part; a null status clears it.
	 *
	 * @param status the status, or null
	 * @param severity the severity whose image is shown, or null to take it from the status
	 */
	public static void reportStatus(IStatus status, Severity severity) {
		// The part may be null, and then nothing is shown.
		reportStatusToPart(RalletixUi.getActiveWorkbenchPage().getActivePart(), status, severity);
	}

	/**
	 * Shows the status on the status line of the part; a null status clears it.
	 *
	 * @param part the part, may be null
	 * @param status the status, or null
	 * @param severity the severity whose image is shown, or null to take it from the status
	 */
	public static void reportStatusToPart(IWorkbenchPart part, IStatus status, Severity severity) {
		final IStatusLineManager statusLine;
		if (part instanceof IEditorPart) {
			statusLine = ((IEditorPart) part).getEditorSite().getActionBars().getStatusLineManager();
		}
		else if (part instanceof IViewPart) {
			statusLine = ((IViewPart) part).getViewSite().getActionBars().getStatusLineManager();
		}
		else {
			// A null part, or one that is neither an editor nor a view, has no status line to use.
			return;
		}
		if (status == null) {
			// Both are cleared, because an error message shows in place of the normal message.
			statusLine.setErrorMessage(null);
			statusLine.setMessage(null);
		}
		else if (status.getSeverity() == IStatus.ERROR) {
			// Errors always show the status's own image; the severity argument is used only for
			// other statuses.
			statusLine.setErrorMessage(Severities.getStatusImage(status), status.getMessage());
		}
		else {
			// A stale error would hide the new message, so it is cleared first.
			statusLine.setErrorMessage(null);
			statusLine.setMessage(severity != null ? Severities.getSeverityImage(severity) : Severities.getStatusImage(status),
					status.getMessage());
		}
	}
}
