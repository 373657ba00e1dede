package com.ralletix.ui;

import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartConstants;

/**
 * Property listener for {@link SaveScriptEditor} that keeps its {@link OriginalDocumentListener} registered on the
 * current edit input of the {@link RalletixEditor} whenever that editor reports a property change.
 */
class EditorPropertyListener implements IPropertyListener {

    private SaveScriptEditor editor;

    EditorPropertyListener(SaveScriptEditor scriptEditor) {
        this.editor = scriptEditor;
    }

    /**
     * Detaches the listener from the previous input on an input change and attaches it to the current input.
     */
    @Override
    public void propertyChanged(Object source, int propId) {
        // The listener is detached from the old input only when the input itself changes.
        if (IWorkbenchPartConstants.PROP_INPUT == propId && editor.scriptModel != null) {
            // remove listener from existing input if linked to input change event only
            editor.scriptModel.removePropertyChangeListener(editor.originalDocumentListener);
        }
        if (editor.getConfigurationEditor() != null && editor.getConfigurationEditor().getEditInput() != null) {
            // Removing before adding means repeated property events never register the listener
            // twice.
            editor.getConfigurationEditor().getEditInput().removePropertyChangeListener(editor.originalDocumentListener); 
            editor.getConfigurationEditor().getEditInput().addPropertyChangeListener(editor.originalDocumentListener);
            // Remembered so the listener can be detached on the next input change or on dispose.
            editor.scriptModel = editor.getConfigurationEditor().getEditInput();   
        }
    }
}
