package com.ralletix.ui;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogUtil;

/**
 * MatchingStrategy used to prevent an EditInput of an IEditorReference to be re-used for a different configuration file
 */
public class ConfigurationEditorMatchingStrategy implements IEditorMatchingStrategy {

	// logger for this class
	private static final Logger logger = LoggerFactory.getLogger(ConfigurationEditorMatchingStrategy.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IEditorMatchingStrategy#matches(org.eclipse.ui.IEditorReference
	 * , org.eclipse.ui.IEditorInput)
	 */
	public boolean matches(IEditorReference editorRef, IEditorInput itemToMatchInput) {
		// Any exception while reading the editor input or comparing is logged and treated as no
		// match, so a failing check never lets an editor be reused.
		try {
			final IEditorInput inputAtEditor = editorRef.getEditorInput();
			// Editors that do not hold an EditInput are never matched here, so the workbench opens
			// a new editor instead of reusing them.
			if (!(inputAtEditor instanceof EditInput)) {
				return false;	// We are only interested in an IEditorReference's EditorInput being EditInput only
			}
			final EditInput editInput	= (EditInput)inputAtEditor;
			// We have EditInput at the editor reference
			// Let's see if the other input matches the one at this editor reference
			if (itemToMatchInput instanceof EditInput) {
				// We know that the input to match is the EditInput
				// We'll check if the EditInput from editor reference is "same" as EditInput passed in
				return editInput.isSameAs ((EditInput)itemToMatchInput);
			} 
			// A plain file input matches only when this EditInput covers that file, which lets
			// opening the file from the navigator reach the open editor.
			if (itemToMatchInput instanceof IFileEditorInput) {
				// We know that the input to match is the IFileEditInput
				// We'll check if the EditInput from the editor reference matches the IFileEditorInput
				return editInput.matchesFile(((IFileEditorInput)itemToMatchInput).getFile());
			}
			// Unknown instance
			return false;
		} catch (Exception ex) {
            LogUtil.logWarning(logger, ex);
		}
		return false;
	}
}
