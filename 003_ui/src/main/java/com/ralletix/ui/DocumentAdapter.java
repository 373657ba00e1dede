/*
 * Supplies the shared document adapter that DiffElementNode returns from getAdapter. flushDocument
 * has an empty body, so a flush writes nothing back through the provider.
 */
package com.ralletix.ui;

import org.eclipse.compare.SharedDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Shared document adapter for {@link DiffElementNode}; flushing does nothing.
 *
 */
class DocumentAdapter extends SharedDocumentAdapter {

	@SuppressWarnings("unused")
	private DiffElementNode	owner;

	DocumentAdapter(DiffElementNode owner) {
	}

	public void flushDocument(IDocumentProvider provider, IEditorInput input, IDocument document, boolean overwrite) {
	}
}
