/*
 * Toolbar action that hands its fixed comparator to a results page. The page stores the
 * comparator, switches to the flat layout if needed and saves the choice.
 */
package com.ralletix.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Applies a sorting to a results page
 */
public class SortAction
extends Action
{
    private final AbstractResultsPage resultPage;
    private final ViewerComparator comparator;

    public SortAction(String label, AbstractResultsPage page, ViewerComparator comparator) {
        super(label);
        // The label doubles as the tooltip; both the page and the comparator are required.
        setToolTipText(label);
        if (page == null)
            throw new NullPointerException(getClass().getSimpleName() + ": missing resultPage");
        resultPage = page;
        if (comparator == null)
            throw new NullPointerException(getClass().getSimpleName() + ": missing viewerComparator");
        this.comparator = comparator;
    }

    @Override
    public void run() {
        resultPage.applySorting(comparator);
    }
}
