package com.ralletix.ui;

/**
 * DeclarationSearchPage shows the results of a declaration search.
 *
 */
public class DeclarationSearchPage
extends AbstractResultsPage
{
    public DeclarationSearchPage() {
        // Actions must exist before init and createControl run, since the base page uses them
        // there.
        createActions();
    }

    @Override
    protected String getHelpContextId() {
        return "com.ralletix.ui.declaration_search_view";
    }
}
