/*
 * Stand-in for a device plug-in's configuration editor, nested in the router editor.
 */
package com.ralletix.stub.textrouter;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.editors.text.EditorsUI;

import com.ralletix.core.CommandCatalog;
import com.ralletix.ui.ConfigurationEditor;
import com.ralletix.ui.EditInput;

/**
 * The configuration editor of a text router.
 */
class TextEditor extends ConfigurationEditor {

	TextEditor() {
		setDocumentProvider(new TextDocumentProvider());
		setViewerConfiguration(new TextViewerConfiguration(EditorsUI.getPreferenceStore()));
	}

	@Override
	protected EditInput createEditorInput(IPath editPath) {
		throw new UnsupportedOperationException("A text router edits its router's file only"); //$NON-NLS-1$
	}

	@Override
	protected CommandCatalog createEditorDelegate() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dispose() {
		if (getEditInput() instanceof TextEditInput && getEditInput().getCommit() == null) {
			getEditInput().getRouter().getDeviceAccess().removeInterest(TextEditInput.SESSION, null);
		}
		super.dispose();
	}
}
