package com.ralletix.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageSelectionProvider;

/**
 * Routes selection to the Router Status page when that page is active, because it is a plain
 * control rather than a nested editor part.
 */
class EditorSelectionProvider extends MultiPageSelectionProvider {
	private RouterEditor editor;
	EditorSelectionProvider(final RouterEditor editorRef, final MultiPageEditorPart multiPageEditor) {
		super(multiPageEditor);
		editor = editorRef;
	}
	/**
	 * Returns the selection of the {@link RouterStatusPart} page when that 
	 * page is active, otherwise the selection of the active editor part.
	 * 
	 * @return the current selection; possibly <code>null</code>
	 */
	@Override
	public ISelection getSelection() {
		// Depends on routerStatusPageIndex being -1 while no status page exists, so
		// routerStatusPart is not null when this matches.
		if (editor.getActivePage() == editor.routerStatusPageIndex) {
			return editor.routerStatusPart.getSelection();
		}
		return super.getSelection();
	}
	/**
	 * Sets the selection on the {@link RouterStatusPart} page when that 
	 * page is active, otherwise on the active editor part.
     * 
     * @param selection the new selection
	 */
	@Override
	public void setSelection(final ISelection selection) {
		if (editor.getActivePage() == editor.routerStatusPageIndex) {
			editor.routerStatusPart.setSelection(selection);
			return;
		}
		super.setSelection(selection);
	}
}
