/*
 * Lets a multi-page editor behave as a single text editor: the ITextEditor and save methods
 * forward to the page returned by getTextEditor, and each one first throws IllegalStateException
 * while that page is still null. Subclasses supply the page. The inherited MultiPageEditorPart
 * calls createSite for every page it adds, and here the text page gets a TextEditorPageSite that
 * reports this editor's ID. selectAndReveal also switches to the text page before it moves the
 * selection, and getAdapter asks this part before it asks the page.
 */
package com.ralletix.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public abstract class DelegatingMultiPageTextEditor extends MultiPageEditorPart implements ITextEditor {
    
    /**
     * Returns the embedded text page, or null before it has been created. The methods below call
     * this each time rather than caching the result, so a page that is created later is picked up.
     */
    protected abstract ITextEditor getTextEditor();
    
    public DelegatingMultiPageTextEditor() {
        super();
    }

    public IDocumentProvider getDocumentProvider() {
        if (getTextEditor() == null) {
            // The message names the method that failed, so a stack trace shows which call arrived
            // before the text page existed. Every forwarding method below except getAdapter
            // repeats this guard-then-forward pattern.
            throw new IllegalStateException("MultiPageTextEditorPart.getDocumentProvider(): No textEditor page initialized yet"); //$NON-NLS-1$
        }
        return getTextEditor().getDocumentProvider();
    }

    /*
     * @see MultiPageEditorPart#createSite(IEditorPart)
     */
    protected IEditorSite createSite(IEditorPart editor) {
        IEditorSite site = null;
        // Return a different site for the text editor, identical otherwise.
        if (editor == getTextEditor()) {
            // The identity check needs getTextEditor to already return this page when the page is
            // added; otherwise the page gets the default site. TextEditorPageSite answers getId
            // with this editor's site ID, and this part is passed as both the outer editor and the
            // containing editor.
            site = new TextEditorPageSite(this, this, editor);
        } else {
            site = super.createSite(editor);
        }
        return site;
    }

    /**
     * Closing goes through the text page's close with the same save flag, not through this
     * multi-page part.
     */
    public void close(boolean save) {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.close(): No textEditor page initialized yet"); 
        getTextEditor().close(save);
    }

    public Object getAdapter(Class required) {
        Object adapter= super.getAdapter(required);
        // This is only a fallback: when this part and its superclasses return no adapter for the
        // requested type, the text page's adapter is returned, and that can also be null.
        if (adapter == null)
            adapter= getTextEditor().getAdapter(required);
        return adapter;
    }

    /**
     * Whether the editor is editable is decided only by the text page; the other pages are not
     * consulted.
     */
    public boolean isEditable() {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.isEditable(): No textEditor page initialized yet"); 
        return getTextEditor().isEditable();
    }

    /*
     * @see ITextEditor#doRevertToSaved()
     */
    public void doRevertToSaved() {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.doRevertToSaved(): No textEditor page initialized yet"); 
        getTextEditor().doRevertToSaved();
    }

    /*
     * @see ITextEditor#setAction(String, IAction)
     */
    public void setAction(String actionID, IAction action) {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.setAction(): No textEditor page initialized yet"); 
        // Actions are stored on the text page, so getAction below returns whatever was registered
        // there, including actions the page registered itself.
        getTextEditor().setAction(actionID, action);
    }

    /*
     * @see ITextEditor#getAction(String)
     */
    public IAction getAction(String actionID) {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.getAction(): No textEditor page initialized yet"); 
        return getTextEditor().getAction(actionID);
    }

    /*
     * @see ITextEditor#setActionActivationCode(String, char, int, int)
     */
    public void setActionActivationCode(String actionId, char activationCharacter, int activationKeyCode,
            int activationStateMask) {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.setActionActivationCode(): No textEditor page initialized yet"); 
        // The activation code goes to the text page with its four arguments unchanged.
        getTextEditor().setActionActivationCode(actionId, activationCharacter, activationKeyCode, activationStateMask);
    }

    /*
     * @see ITextEditor#removeActionActivationCode(String)
     */
    public void removeActionActivationCode(String actionId) {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.removeActionActivationCode(): No textEditor page initialized yet"); 
        getTextEditor().removeActionActivationCode(actionId);
    }

    /*
     * @see ITextEditor#showsHighlightRangeOnly()
     */
    public boolean showsHighlightRangeOnly() {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.showsHighlightRangeOnly(): No textEditor page initialized yet"); 
        return getTextEditor().showsHighlightRangeOnly();
    }

    /*
     * @see ITextEditor#showHighlightRangeOnly(boolean)
     */
    public void showHighlightRangeOnly(boolean showHighlightRangeOnly) {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.showHighlightRangeOnly(): No textEditor page initialized yet"); 
        // The highlight-range methods here and below use the text page's own range; this part
        // keeps no range of its own.
        getTextEditor().showHighlightRangeOnly(showHighlightRangeOnly);
    }

    /*
     * @see ITextEditor#setHighlightRange(int, int, boolean)
     */
    public void setHighlightRange(int offset, int length, boolean moveCursor) {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.setHighlightRange(): No textEditor page initialized yet"); 
        getTextEditor().setHighlightRange(offset, length, moveCursor);
    }

    /*
     * @see ITextEditor#getHighlightRange()
     */
    public IRegion getHighlightRange() {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.getHighlightRange(): No textEditor page initialized yet"); 
        return getTextEditor().getHighlightRange();
    }

    /*
     * @see ITextEditor#resetHighlightRange()
     */
    public void resetHighlightRange() {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.resetHighlightRange(): No textEditor page initialized yet"); 
        getTextEditor().resetHighlightRange();
    }
    
    public ISelectionProvider getSelectionProvider() {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.getSelectionProvider(): No textEditor page initialized yet"); 
        // The selection provider is the text page's, so listeners registered through it see
        // selections in the text, not selections on other pages.
        return getTextEditor().getSelectionProvider();
    }

    /*
     * @see ITextEditor#selectAndReveal(int, int)
     */
    public void selectAndReveal(int selectionStart, int selectionLength) {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.selectAndReveal(): No textEditor page initialized yet"); 
        // Make sure we are on the code page when navigating to a new selection.
        setActiveEditor(getTextEditor());
        // This runs only after setActiveEditor, so the selection is applied while the text page is
        // the active page.
        getTextEditor().selectAndReveal(selectionStart, selectionLength);
    }
    
    /*
     * @see ISaveablePart#doSave(IProgressMonitor)
     */
    public void doSave(IProgressMonitor monitor) {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.doSave(): No textEditor page initialized yet"); 
        // Saving is delegated entirely to the text page with the same progress monitor; the other
        // pages are not asked to save.
        getTextEditor().doSave(monitor);
    }

    /*
     * @see ISaveablePart#doSaveAs()
     */
    public void doSaveAs() {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.doSaveAs(): No textEditor page initialized yet"); 
        // Save As is also performed by the text page alone.
        getTextEditor().doSaveAs();
    }

    public boolean isSaveAsAllowed() {
        if (getTextEditor() == null) 
            throw new IllegalStateException("MultiPageTextEditorPart.isSaveAsAllowed(): No textEditor page initialized yet"); 
        // The text page alone decides whether Save As is available.
        return getTextEditor().isSaveAsAllowed();
    }

}
