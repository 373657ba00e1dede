package com.ralletix.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Property listener for {@link SaveScriptEditor} that refreshes its script when the "originalDocument" property of
 * the edit input changes. This is accomplished by invoking the editor's {@link SaveScriptEditor#activate() activate}
 * method, which propagates the event to the editor's underlying {@link ScriptDocumentProvider}.
 */
class OriginalDocumentListener implements PropertyChangeListener {

    private SaveScriptEditor editor;

    OriginalDocumentListener(SaveScriptEditor scriptEditor) {
        this.editor = scriptEditor;
    }

    /**
     * Notifies the associated {@link ScriptDocumentProvider}, which updates its document model and events.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only changes to originalDocument rebuild the script; other property changes of the input
        // are ignored.
        if ("originalDocument".equals(event.getPropertyName())) {
            editor.activate();
        }
    }
}
