package com.ralletix.ui;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

import com.ralletix.core.ConfigurationLocation;
import com.ralletix.core.LogUtil;

/**
 * Updates document model to include changes from UI.
 */
class DocumentChangeListener implements IDocumentListener {
    private ConfigurationDocument document;

    /**
     * Constructs document listener to update document model.
     * @param document changes are pushed into
     */
    DocumentChangeListener(ConfigurationDocument document) {
        this.document = document;
    }

    /**
     * Does nothing.
     * 
     * @see org.eclipse.jface.text.IDocumentListener#documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent)
     * @param event ignored
     */
    public void documentAboutToBeChanged(DocumentEvent event) {

    }

    /**
     * Uses range approach to update {@link ConfigurationDocument#updateRange(ConfigurationLocation, ConfigurationLocation)}
     * the document model.
     * 
     * @see org.eclipse.jface.text.IDocumentListener#documentChanged(org.eclipse.jface.text.DocumentEvent)
     * @param event document change forwarded to configuration document
     */
    public void documentChanged(DocumentEvent event) {
        try {
            // The event offsets are turned into model locations after the change, since only
            // documentChanged is handled.
            ConfigurationLocation location = document.startPositionOf(event);            
            ConfigurationLocation end = document.endPositionOf(event);            
            this.document.updateRange(location, end);
        } catch (Exception ex) {
            // Any failure is logged to the document's logger and not thrown, so the text edit
            // still completes even if the model falls behind.
            LogUtil.logError(this.document.getLogger(getClass()), ex);
        }             
    }

}
