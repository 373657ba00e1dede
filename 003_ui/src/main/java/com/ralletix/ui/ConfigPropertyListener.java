/*
 * When the nested configuration editor reports an input change, this listener hands that editor's
 * edit input to the containing RouterEditor through setInput.
 */
package com.ralletix.ui;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;

class ConfigPropertyListener implements IPropertyListener {
	private RouterEditor editor;
	ConfigPropertyListener(final RouterEditor editorRef) {
		editor = editorRef;
	}
	@Override
	public void propertyChanged(final Object source, final int propId) {
		if (IEditorPart.PROP_INPUT == propId) {
			editor.setInput(editor.configEditor.getEditInput());
		}
	}
}
