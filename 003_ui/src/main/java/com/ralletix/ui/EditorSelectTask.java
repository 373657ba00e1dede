package com.ralletix.ui;

import org.eclipse.jface.text.IRegion;

import com.ralletix.core.ConfigurationAction;

/**
 * Selects the result of an editor operation in a {@link ConfigurationEditor}, run on the display
 * thread once the operation is done.
 */
class EditorSelectTask implements Runnable {

	private final ConfigurationEditor editor;

	private final ConfigurationAction selection;

	/**
	 * @param editor the editor the operation ran in
	 * @param selection the span of text to select
	 */
	EditorSelectTask(ConfigurationEditor editor, ConfigurationAction selection) {
		this.editor = editor;
		this.selection = selection;
	}

	@Override
	public void run() {
		final ConfigurationDocument document = editor.getConfigurationDocument();
		// The editor may have no document by the time this runs; then nothing is selected.
		if (document == null) {
			return;
		}
		// The action is resolved against the current document, so the region reflects the finished
		// edit.
		final IRegion region = document.regionOf(selection);
		editor.selectAndReveal(region.getOffset(), region.getLength());
		editor.notifyRouterEditor();
	}
}
