/*
 * Stand-in for a device plug-in's document provider.
 */
package com.ralletix.stub.textrouter;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ralletix.core.ConfigurationException;
import com.ralletix.ui.ConfigurationDocument;
import com.ralletix.ui.ConfigurationDocumentProvider;
import com.ralletix.ui.EditInput;

/**
 * Makes the document of a text router's configuration from the session its input read.
 */
class TextDocumentProvider extends ConfigurationDocumentProvider {

	@Override
	protected ConfigurationDocument loadDocument(EditInput editInput, boolean updateView, IProgressMonitor monitor) {
		try {
			return new TextDocument(editInput.getRouter(), editInput.getSession(),
					((TextEditInput) editInput).getResourcePath());
		} catch (ConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
