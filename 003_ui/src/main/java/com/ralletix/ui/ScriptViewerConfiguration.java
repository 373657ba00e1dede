package com.ralletix.ui;

import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import com.ralletix.core.ConfigElement;

/**
 * The source viewer configuration for the {@link SaveScriptEditor}, which only provides a double-click strategy.
 * It forwards such events to its associated editor to reveal the configuration object at the clicked position.
 */
class ScriptViewerConfiguration extends SourceViewerConfiguration implements ITextDoubleClickStrategy {

    private RalletixEditor editor;

    /**
     * Associates this configuration with the editor in which double-clicked items are revealed.
     * 
     * @param documentProvider editor revealing the items
     */
    final void setEditor(RalletixEditor documentProvider) {
        this.editor = documentProvider;
    }

    /** {@inheritDoc} */
    @Override
    public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
        // The same strategy is used for every content type.
        return this;
    }

    /**
     * Called back on a double-click event on the associated source viewer.
     * 
     * @param viewer window should be {@link ITextViewer#getDocument() a script document}
     */
    @Override
    public void doubleClicked(ITextViewer viewer) {
        // Nothing happens before setEditor is called or when the viewer shows a plain Document,
        // such as a notice page.
        if (null != editor && viewer.getDocument() instanceof ScriptDocument) {
            ScriptDocument scriptDocument = (ScriptDocument) viewer.getDocument();
            // The start of the selection is used as the clicked offset.
            ConfigElement item = scriptDocument.findItemAt(viewer.getSelectedRange().x);
            if (null != item) {
                editor.revealItem(item);
            }
        }
    }
}
