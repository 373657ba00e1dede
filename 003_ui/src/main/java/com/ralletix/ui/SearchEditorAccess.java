package com.ralletix.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.search.ui.text.ISearchEditorAccess;
import org.eclipse.search.ui.text.Match;

/**
 * Gives the search views the document and annotation model of a {@link ConfigurationEditor}, so
 * that search matches are marked in its text.
 */
class SearchEditorAccess implements ISearchEditorAccess {

	private final ConfigurationEditor editor;

	/**
	 * @param editor the editor searched
	 */
	SearchEditorAccess(ConfigurationEditor editor) {
		this.editor = editor;
	}

	@Override
	public IDocument getDocument(Match match) {
		// Every match maps to this one editor's document; the match itself is not consulted.
		return editor.getConfigurationDocument();
	}

	@Override
	public IAnnotationModel getAnnotationModel(Match match) {
		// Looked up by the editor's current input at each call, not kept.
		return editor.getConfigurationDocumentProvider().getAnnotationModel(editor.getEditorInput());
	}
}
