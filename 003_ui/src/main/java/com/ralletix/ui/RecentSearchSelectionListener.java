package com.ralletix.ui;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import com.ralletix.core.BasicSearchRequest;
import com.ralletix.core.SearchRequest;

/**
 * Updates the {@link ConfigurationSearchPage} it is associated with with the selected request
 */
class RecentSearchSelectionListener implements ISelectionChangedListener {

    /**
     * Current {@link ConfigurationSearchPage} object
     */
    private ConfigurationSearchPage page;
    
    /**
     * Constructor
     * @param page object that is updated with selection listener
     */
    RecentSearchSelectionListener(final ConfigurationSearchPage page) {
        this.page = page;
    }

    /**
     * Updates search page with request 
     * @param event to get selection from
     */
    @Override
    public void selectionChanged(final SelectionChangedEvent event) {
        // The combo viewer's selection is structured and holds SearchRequest items from
        // recentSearches.
        final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        SearchRequest request = (SearchRequest) selection.getFirstElement();
        if (request == null) {
            // An empty selection resets the page to an empty search string with no scope and no
            // working sets.
            request = new BasicSearchRequest("", null, null);
        }
        this.page.applySearch(request);
    }
}
