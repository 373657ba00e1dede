package com.ralletix.ui;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Color registry listener for {@link ConfigurationEditor} that refreshes its viewer colors when the
 * read-only background color changes (the same job {@link ReadOnlyColorListener} does for
 * {@link SaveScriptEditor}).
 */
class ViewerColorListener implements IPropertyChangeListener {

	private final ConfigurationEditor editor;

	/**
	 * Constructs a color listener linked to the given editor.
	 *
	 * @param editor
	 *            editor whose colors are refreshed
	 */
	ViewerColorListener(ConfigurationEditor editor) {
		// The color registry keeps this listener, and it holds the editor, so it must be removed
		// when the editor closes.
		this.editor = editor;
	}

	/**
	 * Refreshes the viewer colors of the editor when the read-only background color changes.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Other theme changes are ignored; the editor has no viewer before its controls exist.
		if ("com.ralletix.ui.themes.editors.readOnlyBackground".equals(event.getProperty()) //$NON-NLS-1$
			&& editor.getActiveTextViewer() != null) {
			// This requires the active viewer to be an ISourceViewer.
			editor.initializeViewerColors((ISourceViewer) editor.getActiveTextViewer());
		}
	}
}
