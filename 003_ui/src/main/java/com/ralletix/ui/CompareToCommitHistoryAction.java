package com.ralletix.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.IWorkbenchPage;

/**
 * Open commit history to pick a commit to compare with the compared content.
 */
public class CompareToCommitHistoryAction extends ComparePointAction {

    public static final String COMMAND_ID = "com.ralletix.ui.actions.compare-to-commit-history";

    private final IWorkbenchPage page;

    public CompareToCommitHistoryAction(ResourceBundle strings, String resourcePrefix, CompareSide side,
            IWorkbenchPage page) {
        super(strings, resourcePrefix, side);
        // The page is checked here because every later use dereferences it without a null test;
        // failing early names the class in the message.
        if (page == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": missing page");
        }
        this.page = page;
        setActionDefinitionId(COMMAND_ID);
        setId("compare-to-commit-history");
    }

    private IWorkbenchPage getPage() {
        return page;
    }

    @Override
    public boolean isEnabled() {
        // Enabling requires visibility first, so a committed input or one with no router stays
        // disabled even when an editor for it is dirty.
        if (isVisible()) {
            EditInput input = getSelectedComparePoint().getEditInput();
            RalletixEditor editor = ConfigEditorRegistry.getInstance().findActiveEditor(input.getRouterFile());
            if ((editor != null) && (editor.getConfigurationDocument() != null) && editor.isDirty()) {
                return true; // enabled if the router is open in an editor and is dirty
            }
        }
        return false;
    }

    public boolean isVisible() {
        EditInput input = getSelectedComparePoint().getEditInput();
        // Visible for a router-backed file that has no commit; whether an editor is open is not
        // checked here.
        if (input.hasRouter() && !input.hasCommit()) {
            return true; // visible if non-committed file associated with router (editor doesn't have to be open)
        }
        return false; // hidden if not associated with a router
    }

    @Override
    public void run() {
        // The current point is pinned before the history view opens, so the commit picked there is
        // compared against this content.
        PinForCompareAction.setPinned(getSelectedComparePoint());
        CommitHistoryView.openHistory(getSelectedComparePoint().getEditInput().getRouter(), getPage());
        ToggleMessage.showMessage(ToggleMessage.COMPARE_TO_COMMIT_HISTORY, getPage().getWorkbenchWindow().getShell(),
            RalletixUi.getDefault().getPreferenceStore());
    }
}
