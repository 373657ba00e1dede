package com.ralletix.ui;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.ide.IGotoMarker;

/**
 * Runs on the display thread once a {@link ConfigurationEditor} has its new input: restores the
 * selection and the top of the visible area captured from the replaced document, then selects the
 * location, goes to the marker and runs the operation that were waiting for the document.
 */
class EditorInitTask implements Runnable {

	private final ConfigurationEditor editor;

	/**
	 * @param editor the editor whose input was set
	 */
	EditorInitTask(ConfigurationEditor editor) {
		this.editor = editor;
	}

	@Override
	public void run() {
		// Without a document nothing runs, and the pending requests stay set.
		if (editor.getConfigurationDocument() == null) {
			return;
		}
		if (editor.selectionStartReference != null) {
			editor.restoreSelection(editor.selectionStartReference, editor.selectionEndReference);
			// Cleared so a later run does not restore the old selection again.
			editor.selectionStartReference = null;
			editor.selectionEndReference = null;
		}
		// After the selection, so the visible area stays where it was.
		if (editor.topRegionReference != null) {
			editor.revealRegion(editor.topRegionReference);
			editor.topRegionReference = null;
		}
		if (editor.pendingPartLocation != null) {
			editor.acceptsNode(editor.pendingPartLocation);
		}
		final IMarker marker = editor.pendingMarker;
		if (marker != null) {
			// Cleared before going to the marker, so a run started from within that call does not
			// handle the same marker twice.
			editor.pendingMarker = null;
			((IGotoMarker) editor.getAdapter(IGotoMarker.class)).gotoMarker(marker);
		}
		final EditorOperation operation = editor.pendingPartOperation;
		if (operation != null) {
			// Cleared before running, so the operation runs only once.
			editor.pendingPartOperation = null;
			editor.runOperation(operation, null);
		}
	}
}
