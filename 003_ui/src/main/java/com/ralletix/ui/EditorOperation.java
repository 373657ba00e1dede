package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigurationAction;
import com.ralletix.core.InsertResult;

/**
 * An edit of the configuration document that an editor runs through
 * {@link RalletixEditor#runOperation(EditorOperation, IProgressMonitor)}, once its document is loaded.
 */
public interface EditorOperation {

	/**
	 * Makes the edit.
	 *
	 * @param document the document of the editor
	 * @param editor the editor
	 * @param monitor the progress monitor
	 * @param topReference the element at the top of the viewer before the edit, which the editor
	 *            shows at the top again afterwards unless the operation needs confirmation
	 * @return what to select after the edit, or null
	 */
	ConfigurationAction execute(ConfigurationDocument document, RalletixEditor editor,
			IProgressMonitor monitor, InsertResult<ConfigElement> topReference);

	/**
	 * @return true when the edit asks the user to confirm it, so the editor leaves its viewer
	 *         where the edit put it
	 */
	boolean needsConfirmation();
}
