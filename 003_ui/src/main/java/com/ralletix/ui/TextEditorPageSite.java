package com.ralletix.ui;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;

/**
 * Wrapper of a multi-page editor site for an embedded multi-page text editor that answers the ID of the main
 * multi-page editor.
 */
class TextEditorPageSite extends MultiPageEditorSite {
    
    /**
     * Editor whose site ID this page site reports in place of its own.
     */
    private DelegatingMultiPageTextEditor outerEditor;

    /**
     * Creates a new editor site for an embedded page.
     *
     * @param outerEditor multi-page editor whose ID is answered
     * @param multiPageEditor multi-page editor containing the page
     * @param editor embedded multi-page text editor
     */
    TextEditorPageSite(DelegatingMultiPageTextEditor outerEditor, MultiPageEditorPart multiPageEditor, IEditorPart editor) {
        super(multiPageEditor, editor);
        this.outerEditor = outerEditor;
    }
    
    /**
     * Reports the outer editor's site ID, so contributions registered for that editor ID also
     * apply to the embedded text page.
     */
    public String getId() {
        return outerEditor.getEditorSite().getId();
    }

}
