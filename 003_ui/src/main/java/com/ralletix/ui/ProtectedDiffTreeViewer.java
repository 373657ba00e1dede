package com.ralletix.ui;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.structuremergeviewer.DiffTreeViewer;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

/**
 * Customized version of {@link DiffTreeViewer} that can open the first node of the diff tree, and adds a "show
 * protected items only" toggle to the tool bar that is bound to the shared {@link CompareConfiguration}.
 */
public class ProtectedDiffTreeViewer extends DiffTreeViewer {

    private ActionContributionItem protectedOnlyItem;

    /**
     * Constructs viewer.
     * 
     * @see DiffTreeViewer#DiffTreeViewer(Composite, CompareConfiguration)
     * @param parent associated parent widget
     * @param configuration common configuration
     */
    public ProtectedDiffTreeViewer(Composite parent, CompareConfiguration configuration) {
        super(parent, configuration);
    }

    /**
     * Expands the root of the diff tree by one level instead of applying the default initial selection.
     * 
     * @see DiffTreeViewer#initialSelection()
     */
    @Override
    protected void initialSelection() {
        // The root is expanded one level only and nothing is selected; openFirstChild does the
        // selecting.
        expandToLevel((IDiffContainer) getRoot(), 1);
    }

    /**
     * Selects the first sub-item of the root node and reports an open event for it, which is the equivalent of
     * clicking on the first node.
     */
    final void openFirstChild() {
        IDiffContainer root = (IDiffContainer) this.getRoot();
        // An empty diff tree opens nothing, so no open event is fired.
        if (root.getChildren().length > 0) {
            IDiffContainer item = (IDiffContainer) root.getChildren()[0];
            StructuredSelection selection = new StructuredSelection(item);
            setSelection(selection, true);
            // Firing the open event after selecting makes listeners react as if the user had
            // clicked the first node.
            this.fireOpen(new OpenEvent(this, selection));
        }
    }

    /**
     * Adds the 'Show protected items only' toggle action to the compare editor tool bar.
     * 
     * @see DiffTreeViewer#createToolItems(ToolBarManager)
     * @param tbm default tool bar manager
     */
    @Override
    protected void createToolItems(ToolBarManager tbm) {
        super.createToolItems(tbm);
        // The toggle is bound to the shared CompareConfiguration, so all viewers on that
        // configuration see the same PROTECTED_ONLY value.
        PropertyToggleAction protectedItemsOnly = new PropertyToggleAction(getCompareConfiguration(),
            "Compare.ProtectedOnly.", "PROTECTED_ONLY");
        this.protectedOnlyItem = new ActionContributionItem(protectedItemsOnly);
        // The toggle is appended to the "modes" group that the superclass tool bar set up, so
        // super.createToolItems must run first.
        tbm.appendToGroup("modes", protectedOnlyItem);
    }

    /**
     * Refreshes the diff tree for this viewer when the 'Show protected items only' toggle changes.
     * {@inheritDoc}
     */
    @Override
    protected void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        if ("PROTECTED_ONLY".equals(event.getProperty())) {
            // The container is expected to be a RalletixCompareInput; the diff nodes are rebuilt
            // so the filter takes effect.
            setInput(((RalletixCompareInput) getCompareConfiguration().getContainer()).compareNodes());
        }
    }
}
