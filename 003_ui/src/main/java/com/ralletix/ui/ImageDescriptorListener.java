/*
 * Watches the edit input for "imageDescriptor" changes and queues a TitleUpdateRunnable with
 * asyncExec, so the title is rebuilt later on the display thread.
 */
package com.ralletix.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ImageDescriptorListener implements PropertyChangeListener {
	/**
	 * Package-visible so TitleUpdateRunnable can reach the editor.
	 */
	RouterEditor editor;
	public ImageDescriptorListener(final RouterEditor editorRef) {
		editor = editorRef;
	}
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		if ("imageDescriptor".equals(evt.getPropertyName())) {
			editor.getSite().getShell().getDisplay().asyncExec(
					new TitleUpdateRunnable(this));
		}
	}
}
