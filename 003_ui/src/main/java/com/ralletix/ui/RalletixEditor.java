package com.ralletix.ui;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.texteditor.ITextEditor;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationTarget;
import com.ralletix.core.ProgressMonitorProvider;

/**
 * An editor of a router configuration: the multi-page {@link RouterEditor} and the
 * {@link ConfigurationEditor} nested in it.
 */
public interface RalletixEditor extends ITextEditor {

	/**
	 * @return the input of the editor
	 */
	EditInput getEditInput();

	/**
	 * @return the document provider of the configuration
	 */
	ConfigurationDocumentProvider getConfigurationDocumentProvider();

	/**
	 * @return the configuration document, or null while none is loaded
	 */
	ConfigurationDocument getConfigurationDocument();

	/**
	 * @return the page that is active in the editor
	 */
	RouterEditorPart getDataModel();

	/**
	 * @return the configuration editor (the editor itself, or the one nested in it)
	 */
	ConfigurationEditor getNestedConfigurationEditor();

	/**
	 * @return true when the input of the editor belongs to a router
	 */
	boolean hasRouter();

	/**
	 * @return the router of the input
	 */
	Router getRouter();

	/**
	 * @return the viewer of the configuration text
	 */
	TextViewer getActiveTextViewer();

	/**
	 * @param forward true for the next annotation, false for the previous one
	 * @return the annotation gone to, or null
	 */
	Annotation gotoAnnotation(boolean forward);

	/**
	 * Selects the target in the editor, or keeps it until a document is loaded.
	 *
	 * @param target what to select
	 * @return true when the target was found
	 */
	boolean acceptsNode(ConfigurationTarget target);

	/**
	 * Runs an edit on the configuration document, or keeps it until a document is loaded.
	 *
	 * @param operation the edit
	 * @param progressMonitor the progress monitor, may be null
	 */
	void runOperation(EditorOperation operation, IProgressMonitor progressMonitor);

	/**
	 * Shows the output of a command on the router status page (or its help).
	 *
	 * @param command the command as the user entered it
	 */
	void showStatus(String command);

	/**
	 * @return the notifications of the configuration
	 */
	List<Notification> getProblems();

	/**
	 * @return gives the monitor that shows the progress of the editor
	 */
	ProgressMonitorProvider getNavigationState();

	/**
	 * @return the text of the configuration document, or null while none is loaded
	 */
	default String getConfigurationText() {
		final ConfigurationDocument document = getConfigurationDocument();
		// Until a document is loaded, the text is null and not empty.
		return document == null ? null : document.get();
	}

	/**
	 * @return the id of the editor, with which it is opened again
	 */
	default String getEditorId() {
		// The site's id, so the editor reopens with the same editor kind.
		return getEditorSite().getId();
	}

	/**
	 * @return true when the configuration in the editor differs from the one saved on the router:
	 *         the input belongs to a router and its save script has lines
	 */
	default boolean isModified() {
		final EditInput input = getEditInput();
		final ConfigurationDocument document = getConfigurationDocument();
		// The checks short-circuit, so getChanges is only asked with a router input and a loaded
		// document. A save script of zero lines counts as unmodified.
		return input != null && input.hasRouter() && document != null && input.getChanges(document).length > 0;
	}

	/**
	 * Selects the element of the part in the editor.
	 *
	 * @param part a part of this editor's configuration
	 */
	default void bindCommitPart(CommitAwarePart part) {
		// The part is handed on as a target. The found/not-found result is dropped, and with no
		// document yet the selection waits for the load.
		acceptsNode(part);
	}

	/**
	 * Selects the element in the editor.
	 *
	 * @param item an element of this editor's configuration
	 */
	default void revealItem(ConfigElement item) {
		// The element is handed on as a target. The result is dropped, and with no document yet
		// the selection waits for the load.
		acceptsNode(item);
	}
}
