/*
 * Opens a compare editor between a source side and a target side on a fixed workbench page. The
 * source is the selected compare point unless a subclass overrides getCompareSource, the target
 * comes from the subclass, and the source's edit input computes the diff between them. The action
 * is enabled only while both sides exist and both edit inputs are loaded. The protected-only flag
 * is copied into the compare configuration on every run.
 */
package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.compare.CompareUI;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Opens a compare editor on the given page
 */
abstract public class AbstractCompareAction
extends ComparePointAction
implements IUpdate
{
    private final IWorkbenchPage page;
    private boolean protectedOnly = false;

    protected AbstractCompareAction(ResourceBundle bundle, String prefix, CompareSide s, IWorkbenchPage page) {
        super(bundle, prefix, s);
        // A missing page fails at construction rather than later, when run opens the editor.
        if (page == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing page");
        }
        this.page = page;
    }

    protected AbstractCompareAction(ResourceBundle bundle, String prefix, EditInput input, IWorkbenchPage page) {
        this(bundle, prefix, new CompareSide(null, input), page);
    }

    protected EditInput getCompareContext() {
        return getCompareSource().getEditInput();
    }

    /** Subclasses determine what is being compared */
    abstract protected CompareSide getCompareTarget();

    /** The side compared from: the selected compare point, unless a subclass swaps it */
    protected CompareSide getCompareSource() {
        return getSelectedComparePoint();
    }

    public boolean isProtectedOnly() {
        return protectedOnly;
    }

    public void setProtectedOnly(boolean protectedOnly) {
        this.protectedOnly = protectedOnly;
    }

    @Override
    public void run() {
        // run relies on isEnabled having held, since getCompareContext reads the source's edit
        // input and a null source would throw here.
        RalletixCompareInput input = getCompareContext().diff(getCompareSource(), getCompareTarget());
        input.getCompareConfiguration().setProperty(
                "PROTECTED_ONLY", isProtectedOnly());
        // Pinned compare points are cleared before the editor opens.
        PinForCompareAction.clearPinned();
        CompareUI.openCompareEditorOnPage(input, page);
    }

    @Override
    public void update() {
        setEnabled(isEnabled());
    }

    @Override
    public boolean isEnabled() {
        // The source is checked before getCompareContext is called, because that call dereferences
        // the source and would throw on null.
        if (getCompareSource() == null || !getCompareContext().isLoaded()
                || getCompareTarget() == null || !getCompareTarget().getEditInput().isLoaded())
            return false;
        return true;
    }
}
