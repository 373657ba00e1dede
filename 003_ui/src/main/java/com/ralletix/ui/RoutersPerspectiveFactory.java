/*
 * Defines the initial layout of the Routers perspective. The project explorer sits on the left
 * with a log placeholder, a placeholder folder sits below the editor for the tool views, and the
 * outline is on the right. createInitialLayout stores the layout in a field and then calls
 * addLayoutParts, which reads that field, so addLayoutParts must only run after the field is set.
 */
package com.ralletix.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

/**
 * Perspective factory for Ralletix.
 */
public class RoutersPerspectiveFactory implements IPerspectiveFactory {

    /**
     * Identifier under which this perspective is known to the workbench.
     */
    public static final String ID =
        "com.ralletix.ui.perspectives.Routers"; //$NON-NLS-1$

    private IPageLayout pageLayout;

    /** Create instance. */
    public RoutersPerspectiveFactory() {}

    @Override
    public void createInitialLayout(IPageLayout layout) {
        pageLayout = layout;
        addLayoutParts();
    }

    private void addLayoutParts() {
        // Topleft = project explorer, log
        IFolderLayout topLeft =
            pageLayout.createFolder("topLeft", IPageLayout.LEFT, 0.25f, //$NON-NLS-1$
                                    pageLayout.getEditorArea());
        topLeft.addView(IPageLayout.ID_PROJECT_EXPLORER);
        // A placeholder shows nothing until that view is opened, and then it docks here.
        topLeft.addPlaceholder("org.eclipse.pde.runtime.LogView"); //$NON-NLS-1$

        // Bottom = progress, commit history, search, problems, bookmarks,
        // save results, help, commands
        IPlaceholderFolderLayout bottom =
            pageLayout.createPlaceholderFolder("bottom", IPageLayout.BOTTOM, .8f, //$NON-NLS-1$
                                               pageLayout.getEditorArea());
        bottom.addPlaceholder("org.eclipse.ui.views.ProgressView"); //$NON-NLS-1$
        bottom.addPlaceholder("com.ralletix.ui.views.CommitHistory"); //$NON-NLS-1$
        bottom.addPlaceholder("org.eclipse.search.ui.views.SearchView"); //$NON-NLS-1$
        bottom.addPlaceholder("com.ralletix.ui.views.RouterProblems"); //$NON-NLS-1$
        bottom.addPlaceholder("com.ralletix.ui.views.ConfigurationBookmarks"); //$NON-NLS-1$
        bottom.addPlaceholder("com.ralletix.ui.views.SaveResults"); //$NON-NLS-1$
        bottom.addPlaceholder("com.ralletix.ui.views.RouterHelp"); //$NON-NLS-1$
        bottom.addPlaceholder("com.ralletix.ui.views.RouterCommand"); //$NON-NLS-1$

        // TopRight = outline
        IFolderLayout topRight =
            pageLayout.createFolder("topRight", IPageLayout.RIGHT, //$NON-NLS-1$
                                    0.8f, pageLayout.getEditorArea());
        topRight.addView(IPageLayout.ID_OUTLINE);
    }
}
