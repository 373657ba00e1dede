package com.ralletix.ui;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigSection;

/**
 * Paints the lines of the protected sections of a {@link ConfigurationEditor} (sections the device
 * puts a protection on) in the read-only background color.
 */
class ProtectedLineBackground implements LineBackgroundListener {

	private final ConfigurationEditor editor;

	/**
	 * @param editor the editor whose lines are painted
	 */
	ProtectedLineBackground(ConfigurationEditor editor) {
		this.editor = editor;
	}

	@Override
	public void lineGetBackground(LineBackgroundEvent event) {
		final ConfigurationDocument document = editor.getConfigurationDocument();
		final TextViewer viewer = editor.getActiveTextViewer();
		// Without a document, a viewer or a read-only color, every line keeps its default
		// background.
		if (document == null || viewer == null || editor.readOnlyBackground == null) {
			return;
		}
		// With folding the widget shows only part of the document.
		final int offset = viewer.widgetOffset2ModelOffset(event.lineOffset);
		// A widget offset with no model offset maps to -1. Such a line is left unpainted.
		if (offset < 0) {
			return;
		}
		final ConfigElement element = document.findElementAt(offset);
		// Only protected sections are painted. Other elements and offsets outside any element keep
		// the default.
		if (element instanceof ConfigSection && ((ConfigSection) element).isProtected()) {
			event.lineBackground = editor.readOnlyBackground;
		}
	}
}
