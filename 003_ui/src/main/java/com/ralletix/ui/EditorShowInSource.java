package com.ralletix.ui;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.part.IShowInSource;
import org.eclipse.ui.part.ShowInContext;

import com.ralletix.core.ConfigElement;

/**
 * The "Show In" source of a {@link ConfigurationEditor}: its input, with the element at the cursor
 * as the selection.
 */
class EditorShowInSource implements IShowInSource {

	private final ConfigurationEditor editor;

	private final ConfigElement location;

	/**
	 * @param editor the editor shown from
	 * @param location the element at the cursor
	 */
	EditorShowInSource(ConfigurationEditor editor, ConfigElement location) {
		this.editor = editor;
		this.location = location;
	}

	@Override
	public ShowInContext getShowInContext() {
		// Built from the current editor input on each request. The selection is always the element
		// given at construction, wrapped as a PartAdapter.
		return new ShowInContext(editor.getEditorInput(), new StructuredSelection(new PartAdapter(location)));
	}
}
