/*
 * Tells the search framework which matches belong to an open RalletixEditor. A match counts as
 * shown when its part's document model belongs to the editor's document model. An editor's
 * contained matches are collected from a TextSearchResult by that same model. Any other editor or
 * result type gets false or null.
 */
package com.ralletix.ui;

import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorPart;

import com.ralletix.core.SearchMatch;

/**
 * Provides support for marking matched parts in an open editor.
 *
 */
public class MatchEditorAdapter implements IEditorMatchAdapter {

	public boolean isShownInEditor(Match match, IEditorPart editor) {
		boolean isShown = false;
		
		// The cast to EditInput assumes every RalletixEditor uses that input type.
		if (editor instanceof RalletixEditor 
			&& match.getElement() instanceof SearchMatch) {
			
			EditInput editorInput = (EditInput) editor.getEditorInput();
			// Only a valid input is checked further; an invalid one leaves the match reported as
			// not shown.
			if (editorInput.isValid()) {

				ConfigurationDocument doc = ((RalletixEditor) editor).getConfigurationDocument();
				if (null != doc 
					&& doc.getDocumentModel() != null) {
					SearchMatch searchMatch = (SearchMatch) match.getElement();
					if (searchMatch.getPart().getDocumentModel().belongsTo(doc.getDocumentModel())) { 
						isShown = true;
					}
				}
			}
		}

		return isShown;
	}

	public Match[] computeContainedMatches(AbstractTextSearchResult result, IEditorPart editor) {
		
		if (!(result instanceof TextSearchResult)
			|| !(editor instanceof RalletixEditor)) {
			return null;
		}
	
		TextSearchResult routletResult = (TextSearchResult) result;
		RalletixEditor routletEditor = (RalletixEditor) editor;
		
		// Without a loaded configuration document there is nothing to collect, so null is
		// returned, just as for other editors or results.
		if (null != routletEditor.getConfigurationDocument()) {
			return routletResult.collectMatches(routletEditor.getConfigurationDocument().getDocumentModel());
		} else {
		
			return null;
		}
	}

}
