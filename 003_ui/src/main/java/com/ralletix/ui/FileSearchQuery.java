/*
 * Declaration search query that runs its core request through the inherited collector. It reports
 * the results to the single DeclarationSearchResult created with the query.
 */
package com.ralletix.ui;

import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

import com.ralletix.core.ProgressMonitorProvider;
import com.ralletix.core.SearchRequest;
import com.ralletix.core.SearchResultSet;

/**
 * FileSearchQuery runs a declaration search on top of a core
 * search request
 *
 */
public class FileSearchQuery
extends ConfigurationSearchQuery
{
    private final TextSearchResult searchResult;

    public FileSearchQuery(SearchRequest coreQuery, FileTextSearchScope scope) {
        super(coreQuery, scope);
        // Created once, so createSearchResult and getSearchResult return the same instance on
        // every call.
        searchResult = new DeclarationSearchResult(this);
    }

    protected SearchRequest getCoreQuery() {
        // Reads the parent's request through super, so the getSearchRequest override below does
        // not call itself.
        return (SearchRequest)super.getSearchRequest();
    }

    @Override
    public TextSearchResult createSearchResult() {
        return searchResult;
    }

    @Override
    protected SearchResultSet executeSearch(ProgressMonitorProvider monitorProvider)
    {
        return getCollector().collect(getCoreQuery(), this, monitorProvider);
    }

    @Override
    public ISearchResult getSearchResult() {
        return createSearchResult();
    }

    @Override
    protected SearchRequest getSearchRequest() {
        return getCoreQuery();
    }
}
