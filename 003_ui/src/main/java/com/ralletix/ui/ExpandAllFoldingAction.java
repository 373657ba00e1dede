/*
 * Expands every folded region in a configuration editor's active viewer. When that viewer supports
 * projection, each collapsed projection annotation in its model is marked expanded, and the
 * projection is then rebuilt so the viewer shows the change. For a viewer without projection the
 * action does nothing.
 */
package com.ralletix.ui;

import java.util.Iterator;
import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.LogLevel;

/**
 * Action to expand all collapsed sections in a {@link ConfigurationEditor}
 * 
 */

public class ExpandAllFoldingAction extends TextEditorAction {
    private static final Logger logger = LoggerFactory.getLogger(ExpandAllFoldingAction.class);
    
    /**
     * Constructor
     * @param messageBundle
     * @param prefix
     * @param editor
     *            TextEditor instance on which this action works upon.
     */
    public ExpandAllFoldingAction(ResourceBundle messageBundle, String prefix, ConfigurationEditor editor) {
        super(messageBundle, prefix, editor);
    }

    /**
     * @return ConfigurationEditor instance cast from base class method
     */
    protected ConfigurationEditor getConfigurationEditor() {
        // The constructor accepts only a ConfigurationEditor, so the editor it hands to the base
        // class passes this cast.
        return (ConfigurationEditor) super.getTextEditor();
    }
    
    @Override
    public void run() {
        // Folding state lives only in a ProjectionViewer's annotation model, so other viewers have
        // nothing to expand.
        if (getConfigurationEditor().getActiveTextViewer() instanceof ProjectionViewer) {
            final ProjectionViewer viewer = (ProjectionViewer) getConfigurationEditor().getActiveTextViewer();
            final ProjectionAnnotationModel projectionAnnotationModel = viewer.getProjectionAnnotationModel();
            @SuppressWarnings("unchecked")
            Iterator<Annotation> i = projectionAnnotationModel.getAnnotationIterator();
            while (i.hasNext()) {
                final ProjectionAnnotation currentAnnotation = (ProjectionAnnotation) i.next();
                if (currentAnnotation.isCollapsed()) {
                    // markExpanded only flips the annotation's flag and does not notify the
                    // viewer, which is why the projection is reinitialized below.
                    currentAnnotation.markExpanded();
                }
            }
            // reinitializeProjection rebuilds the folded regions from the annotation model, which
            // makes the expanded flags set above visible.
            try {
                ((ProjectionViewer) getConfigurationEditor().getActiveTextViewer()).reinitializeProjection();
            } catch (BadLocationException e) {
                RalletixUi.log(logger, LogLevel.ERROR, e);
                // The failure is logged and then rethrown unchecked, because run cannot declare
                // BadLocationException.
                throw new RuntimeException(e);
            }
        }
    }
    
    @Override
    protected ITextEditor getTextEditor() {
        // Returns the same editor as the base method, typed through the cast in
        // getConfigurationEditor.
        return getConfigurationEditor();
    }
}
