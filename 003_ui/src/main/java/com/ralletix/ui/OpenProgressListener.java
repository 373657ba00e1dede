package com.ralletix.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Display;

/**
 * Listens to the {@link EditInput} of a {@link ConfigurationEditor}: when a property of the input
 * changes (its document was opened or loaded again, its image changed), the actions that depend on
 * the state of the input and the decorated title are refreshed on the display thread.
 */
class OpenProgressListener implements PropertyChangeListener {

	private final ConfigurationEditor editor;

	/**
	 * @param editor the editor whose input is listened to
	 */
	OpenProgressListener(ConfigurationEditor editor) {
		this.editor = editor;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Loads fire from their job, so the refresh is handed to the display thread.
		final Display display = editor.getSite().getShell().getDisplay();
		// asyncExec lets the firing thread go on without waiting for the display thread. Each
		// event queues its own refresh.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				// An editor closed meanwhile has no document left, and its title image is disposed.
				if (editor.getConfigurationDocument() == null) {
					return;
				}
				// Action states are refreshed before the title, both against the same document.
				editor.refreshActionStates();
				editor.updateTitleImageAndToolTip();
			}
		});
	}
}
