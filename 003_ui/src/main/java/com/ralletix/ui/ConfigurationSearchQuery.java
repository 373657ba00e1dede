package com.ralletix.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralletix.core.ConfigElement;
import com.ralletix.core.ConfigFileMatch;
import com.ralletix.core.CoreMatchPoint;
import com.ralletix.core.ExceptionFormatter;
import com.ralletix.core.LogLevel;
import com.ralletix.core.ProgressContext;
import com.ralletix.core.ProgressMonitorProvider;
import com.ralletix.core.ScopeFilter;
import com.ralletix.core.SearchIndexer;
import com.ralletix.core.SearchRequest;
import com.ralletix.core.SearchMatch;
import com.ralletix.core.SearchResultSet;

/**
 * Search query over router configurations.
 */
public abstract class ConfigurationSearchQuery implements ScopeFilter<ConfigElement>, ISearchQuery {

    /**
     * Logger to use throughout the class. See {@link LoggerFactory#getLogger(Class)}
     */
    private final static Logger logger = LoggerFactory.getLogger(ConfigurationSearchQuery.class);

    /**
     * See {@link SearchRequest}
     */
    private final SearchRequest searchRequest;
    
    /**
     * Matches files against the text search scope
     */
    private final SearchScopeWrapper fileMatcher;
    
    /**
     * See {@link SearchIndexer}
     */
    private final SearchIndexer collector = new SearchIndexer();
    
    /**
     * Result set of the last search
     */
    private SearchResultSet resultSet;

    /**
     * Creates a query
     * @param searchRequest for a search job
     * @param textSearchScope to be matched
     */
    public ConfigurationSearchQuery(final SearchRequest searchRequest, final FileTextSearchScope textSearchScope) {
        // Both arguments are checked at construction so a query can never be run or rerun without
        // a request or scope.
        if (searchRequest == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing searchRequest");
        }
        this.searchRequest = searchRequest;
        if (textSearchScope == null) {
            throw new NullPointerException(this.getClass().getSimpleName() + ": missing textSearchScope");
        }
        this.fileMatcher = new SearchScopeWrapper(textSearchScope);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getLabel() {
        return "Router Configurations Search";
    }
    
    /**
     * Returns the search result
     * @return search result
     */
    public abstract TextSearchResult createSearchResult();
    
    /**
     * Simple getter for {@link SearchRequest} inner field
     * See {@link ConfigurationSearchQuery#searchRequest}
     * @return configuration search
     */
    protected SearchRequest getSearchRequest() {
        return this.searchRequest;
    }

    /**
     * Simple getter for {@link SearchIndexer} inner field
     * See {@link ConfigurationSearchQuery#collector}
     * @return the collector
     */
    protected SearchIndexer getCollector() {
        return this.collector;
    }

    /**
     * {@inheritDoc}
     */
    public boolean canRerun() {
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canRunInBackground() {
        return true;
    }    
    
    /**
     * {@inheritDoc}
     * Runs the search and fills the search result with its matches
     */
    public IStatus run(final IProgressMonitor monitor) {
        // There are 3 work units: 2 go to executing the search, and the rest is replaced by one
        // unit per file match.
        SubMonitor subMonitor = SubMonitor.convert(monitor,
                String.format("Search for: %s", getSearchRequest().getSearchString()), 3);
        
        IStatus result = Status.OK_STATUS;
        SearchResultSet searchResult = null;
        try {
            searchResult = executeSearch(
                    new ProgressContext(null, subMonitor, 2));
            setResultSet(searchResult);

            // Work is reset to the number of file matches, so each worked(1) in the loop advances
            // by one file.
            subMonitor.setWorkRemaining(searchResult.getFileMatches().size());

            // The result is cleared before new matches are added, so a rerun does not keep matches
            // from the previous run.
            createSearchResult().removeAll();

            subMonitor.subTask(String.format("Showing %d matches", searchResult.getFileMatches().size()));
            final List<Match> matches = new ArrayList<Match>();
            for (final ConfigFileMatch fileMatch : searchResult.getFileMatches()) {
                subMonitor.worked(1);

                // A file with no section matches still shows as one whole-file match. Otherwise it
                // gets one match per section.
                if (fileMatch.getSectionMatches().isEmpty()) {
                    matches.add(new RalletixMatch(wrapMatch(fileMatch)));
                } else {
                    for (final CoreMatchPoint sectionMatch : fileMatch.getSectionMatches()) {
                        matches.add(new PointMatch(wrapMatch(fileMatch), sectionMatch));
                    }
                }
            }
            createSearchResult().addMatches(matches.toArray(new Match[matches.size()]));
        } catch (final Exception e) {
            // Any failure is returned as an error status instead of being thrown, so the search
            // framework reports it.
            result = new Status(Status.ERROR, "com.ralletix.ui", ExceptionFormatter.format(e), e);
        } finally {
            // The result set is closed even after an error. A failure to close is only logged so
            // it cannot replace the returned status.
            if (searchResult != null) {
                try {
                    searchResult.close();
                } catch (final Exception e) {
                    RalletixUi.log(logger, LogLevel.ERROR, e);
                }
            }
        }
        return result;
    }
    
    /**
     * Checks whether the file of the {@link ConfigElement} is open, exists and lies in the search scope;
     * uses {@link SearchScopeWrapper#contains(org.eclipse.core.resources.IFile)} for the scope check
     * @param configurationElement to check
     * @return true if the element is in the search scope
     */
    public boolean isInScope(final ConfigElement configurationElement) {
        try {
            final IFile file = RouterFileUtils.getResourceFile(configurationElement.getSource().getResourcePath());
            // Files in closed projects never match, and files that no longer exist are logged and
            // skipped.
            if (!file.getProject().isOpen()) {
                return false;
            }
            if (!file.exists()) {
                logger.warn("File doesn't exist: {}", file);
                return false;
            }
            return this.fileMatcher.contains(file);

        } catch (final Exception ex) {
            String descr;
            // The element's description may itself throw. The original exception's text is used
            // instead in that case.
            try {
                descr = String.format("Failed to match search result for: %s", configurationElement.getDescription());
            } catch (final Exception formatEx) {
                descr = ex.toString();
            }
            RalletixUi.log(logger, LogLevel.WARN, descr, ex);
        }
        // Any exception during the scope check counts as out of scope rather than breaking the
        // search.
        return false;
    }

    /**
     * Simple getter for {@link SearchResultSet} inner field
     * See {@link ConfigurationSearchQuery#resultSet}
     * @return current result set
     */
    public synchronized SearchResultSet getResultSet() {
        return this.resultSet;
    }
    
    /**
     * Sets new result set
     * @param newSet to set
     */
    protected synchronized void setResultSet(final SearchResultSet newSet) {
        this.resultSet = newSet;
    }
    
    /**
     * Simple getter for file matcher object (see {@link ConfigurationSearchQuery#fileMatcher}) to further
     * make a search with it
     * @return {@link ConfigurationSearchQuery#fileMatcher}
     */
    public SearchScopeWrapper getFileMatcher() {
        return this.fileMatcher;
    }
    
    /**
     * Performs actual search
     * @param context to perform operation on
     * @return result set of the search
     */
    protected abstract SearchResultSet executeSearch(final ProgressMonitorProvider context);

    /**
     * Wrapper for file match object
     * See {@link ConfigSearchEditMatch}
     * @param elementsMatch to wrap into new match
     * @return new match
     */
    protected SearchMatch wrapMatch(final SearchMatch elementsMatch) {
        return new ConfigSearchEditMatch(elementsMatch);
    }
    
    /**
     * {@inheritDoc}
     */
    public ISearchResult getSearchResult() {
        return createSearchResult();
    }

    /**
     * {@inheritDoc}
     */
    public boolean matches(final Object element) {
        // The element must be a ConfigElement. Anything else throws ClassCastException.
        return isInScope((ConfigElement) element);
    }
}
