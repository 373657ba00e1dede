package com.ralletix.ui;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Property listener for {@link SaveScriptEditor} that refreshes its viewer colors when the read-only background
 * color changes.
 */
class ReadOnlyColorListener implements IPropertyChangeListener {

    private SaveScriptEditor editor;

    /**
     * Constructs a color listener linked to the given editor.
     * 
     * @param scriptEditor editor whose colors are refreshed
     */
    ReadOnlyColorListener(SaveScriptEditor scriptEditor) {
        this.editor = scriptEditor;
    }

    /**
     * Refreshes viewer colors from associated {@link SaveScriptEditor} when property change is detected.
     */
    public void propertyChange(PropertyChangeEvent event) {
        // Only the read-only background key triggers a refresh; other theme changes are ignored.
        if ("com.ralletix.ui.themes.editors.readOnlyBackground".equals(event.getProperty())) {
            editor.initializeViewerColors((ISourceViewer) editor.getTextViewer());
            return;
        }
    }
}
