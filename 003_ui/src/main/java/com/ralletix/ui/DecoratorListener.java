package com.ralletix.ui;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

/**
 * Refreshes the editor title when workbench label decorations change.
 */
class DecoratorListener implements ILabelProviderListener {
	private RouterEditor editor;
	/**
	 * Constructor
	 * @param editorRef the containing editor
	 */
	DecoratorListener(final RouterEditor editorRef) {
		editor = editorRef;
	}
	
	/**
	 * Called when a label decorator changes and we need to refresh 
	 * decorations
	 * 
	 * @param event the provider changed event
	 */
	@Override
	public void labelProviderChanged(final LabelProviderChangedEvent event) {
		// Fires on every decorator change, and both the title image and tooltip are decorated
		// again.
		editor.updateTitleImage();
	}
}
