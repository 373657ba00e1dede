package com.ralletix.ui;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

/**
 * Refreshes the title image and tool tip of a {@link ConfigurationEditor} when the workbench label
 * decorations change.
 */
class LabelDecorationListener implements ILabelProviderListener {

	private final ConfigurationEditor editor;

	/**
	 * @param editor the editor whose title is decorated
	 */
	LabelDecorationListener(ConfigurationEditor editor) {
		this.editor = editor;
	}

	@Override
	public void labelProviderChanged(LabelProviderChangedEvent event) {
		// Every decoration change refreshes the title, whichever elements the event names; the
		// event itself is never read.
		editor.updateTitleImageAndToolTip();
	}
}
